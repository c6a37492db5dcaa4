/*
 * Serializable holder of one boolean; enabled defaults to false, so an unset setting reads as
 * deleting not allowed.
 */
package com.elvania.crm.data.model.dynamic;

import java.io.Serializable;

/**
 * Whether posts and comments may be deleted.
 */
public class DeleteSetting implements Serializable {
    private static final long serialVersionUID = -5862263154049624064L;

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
