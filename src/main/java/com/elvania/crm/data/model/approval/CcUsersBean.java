/*
 * Holds one cc user. The user id and display name have getters and setters. The department id and
 * name can only be set through this class, which gives no getter for either.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.listener.DislayNameAccessible;
import com.elvania.crm.listener.UserIdAccessible;
import java.io.Serializable;

public class CcUsersBean implements Serializable, DislayNameAccessible, UserIdAccessible {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String displayName;
    private Long depId;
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

    public void setDepId(Long depId) {
        this.depId = depId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }
}
