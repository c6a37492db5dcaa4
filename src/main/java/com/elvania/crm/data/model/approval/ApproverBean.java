/*
 * Holds one approver's user id and display name, both readable and writable, plus a department
 * name that this class exposes only for reading.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;
import java.io.Serializable;

public class ApproverBean implements Serializable, DislayNameAccessible, UserIdAccessible {

    /**
     * Fixed at 1 so that serialized copies stay compatible; changing it makes Java reject
     * instances serialized under the old value.
     */
    private static final long serialVersionUID = 1L;

    private Long userId;
    private String displayName;
    private String depName;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDepName() {
        return depName;
    }
}
