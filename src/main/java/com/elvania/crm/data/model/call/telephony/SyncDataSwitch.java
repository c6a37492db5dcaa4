package com.elvania.crm.data.model.call.telephony;

import java.io.Serializable;

/**
 * Whether call records of the device are synced to the CRM (action_call_set_sync_enable).
 */
public class SyncDataSwitch implements Serializable {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
