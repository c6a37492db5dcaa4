/*
 * Carries one permission string, read only through its getter.
 */
package com.elvania.crm.activity.calendar;

public class PermissionEntity {

    private String permission;

    public String getPermission() {
        return permission;
    }
}
