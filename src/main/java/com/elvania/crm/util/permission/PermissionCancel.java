/*
 * Callback run when the user cancels the permission rationale dialog.
 */
package com.elvania.crm.util.permission;

public interface PermissionCancel {
    void cancelCallback();
}
