/*
 * Holds one selectable member as a primitive user id and a display name; an unset id reads as 0.
 */
package com.elvania.crm.data.model.trail;

import java.io.Serializable;

/**
 * 线索转移时可选的成员
 */
public class TrailMemberInfo implements Serializable {

    private long userId;
    private String displayName;

    public long getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
