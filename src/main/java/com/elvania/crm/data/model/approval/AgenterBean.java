package com.elvania.crm.data.model.approval;

import java.io.Serializable;

/**
 * Read-only delegate entry with a user id, display name and department name; userId has no getter,
 * so only the name and department can be read.
 */
public class AgenterBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String displayName;
    private String depName;

    public String getDisplayName() {
        return displayName;
    }

    public String getDepName() {
        return depName;
    }
}
