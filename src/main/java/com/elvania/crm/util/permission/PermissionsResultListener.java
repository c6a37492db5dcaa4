/*
 * Callback pair that reports whether a requested permission was granted or denied.
 */
package com.elvania.crm.util.permission;

/**
 * 权限申请的结果
 */
public interface PermissionsResultListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
