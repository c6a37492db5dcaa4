/*
 * Wraps the runtime permission flow for an activity or one of its fragments.
 * performRequestPermissions stores the request code, listener, activity and optional fragment on
 * the instance. On Android 6.0 and later, if any permission is missing, it requests the whole set,
 * showing a rationale dialog first when the system says one is due. When nothing is missing, or on
 * older versions, the listener is told at once that access is granted. The system's answer goes to
 * the activity or fragment, which passes it on to onRequestPermissionsResult to reach
 * onPermissionGranted or onPermissionDenied. showSettingDialog sends the user to the app's
 * settings page.
 */
package com.elvania.crm.util.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.customer.ConfirmDialog;

public class PermissionUtils {
    /**
     * getInstance overwrites this with a new object on every call, so state stored by one flow is
     * not seen by the next caller of getInstance.
     */
    private static PermissionUtils instance;
    private int mRequestCode;
    private PermissionsResultListener mListener;
    private FragmentActivity mContext;
    /**
     * When set, requests and rationale checks go through this fragment, so the answer arrives in
     * the fragment's onRequestPermissionsResult.
     */
    private Fragment mFragment;

    private PermissionUtils() {
    }

    // 每次调用都返回新的实例
    public static PermissionUtils getInstance() {
        instance = new PermissionUtils();
        return instance;
    }

    /**
     * 请求运行权限
     */
    public void performRequestPermissions(FragmentActivity context, String rationale, String[] permissions, int requestCode,
                                          PermissionsResultListener listener, PermissionCancel permissionCancel) {
        // 必要条件检测
        if (permissions == null || permissions.length == 0) {
            // With no permissions the call returns without notifying the listener, neither granted
            // nor denied.
            return;
        }
        // This overload leaves mFragment untouched; on an instance just taken from getInstance it
        // is null, so the activity handles the request.
        mRequestCode = requestCode;
        mListener = listener;
        mContext = context;
        // 版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Any missing permission sends the whole array to the request; when all are held, the
            // listener hears of it synchronously, before this method returns.
            if (checkEachSelfPermission(permissions)) {
                requestEachPermissions(rationale, permissions, requestCode, permissionCancel);
            } else {
                if (mListener != null) {
                    mListener.onPermissionGranted();
                }
            }
        } else {
            // 如果是6.0之前,则默认给权限
            if (mListener != null) {
                mListener.onPermissionGranted();
            }
        }
    }

    /**
     * Fragment variant with the same flow, except that requests and rationale checks are routed
     * through the fragment.
     */
    public void performRequestPermissions(FragmentActivity context, String rationale, String[] permissions, int requestCode,
                                          PermissionsResultListener listener, Fragment fragment, PermissionCancel permissionCancel) {
        // 必要条件检测
        if (permissions == null || permissions.length == 0) {
            return;
        }
        mRequestCode = requestCode;
        mListener = listener;
        mContext = context;
        this.mFragment = fragment;
        // 版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkEachSelfPermission(permissions)) {
                requestEachPermissions(rationale, permissions, requestCode, permissionCancel);
            } else {
                if (mListener != null) {
                    mListener.onPermissionGranted();
                }
            }
        } else {
            // 如果是6.0之前,则默认给权限
            if (mListener != null) {
                mListener.onPermissionGranted();
            }
        }
    }

    /**
     * 请求权限或显示提示对话框
     */
    private void requestEachPermissions(String rationale, String[] permissions, int requestCode, PermissionCancel permissionCancel) {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldShowRequestPermissionRationale(permissions)) {
            // One permission needing a rationale is enough to show the dialog, which then requests
            // the whole array.
            showRationaleDialog(rationale, permissions, requestCode, permissionCancel);
        } else {
            if (mFragment != null) {
                mFragment.requestPermissions(permissions, requestCode);
            } else {
                // Request the permission. The result will be received in onRequestPermissionResult().
                ActivityCompat.requestPermissions(mContext, permissions, requestCode);
            }
        }
    }

    /**
     * 显示提示对话框
     */
    private void showRationaleDialog(String rationale, final String[] permissions, final int requestCode, final PermissionCancel permissionCancel) {
        // The dialog is built on mContext, so performRequestPermissions must have stored it first;
        // nothing is requested until the user confirms.
        final ConfirmDialog confirDialog = new ConfirmDialog(mContext);
        confirDialog.setMessageText(rationale);
        confirDialog.setCenter(true);
        confirDialog.setmConfirmText(mContext.getResources().getString(R.string.confirm));
        confirDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    mFragment.requestPermissions(permissions, requestCode);
                } else {
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(mContext, permissions, requestCode);
                }
                confirDialog.dismiss();
            }
        });
        confirDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirDialog.dismiss();
                // permissionCancel is called without a null check, so callers that can reach this
                // dialog must pass one; cancelling notifies neither onPermissionGranted nor
                // onPermissionDenied.
                permissionCancel.cancelCallback();
            }
        });
        confirDialog.show();
    }

    /**
     * 判断是否需要向用户提示权限
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        // Stops at the first permission for which the fragment or ActivityCompat says to explain;
        // the fragment is used whenever it is set.
        for (String permission : permissions) {
            if (mFragment != null) {
                if (mFragment.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 回调接收或拒绝的处理
     *
     * @param requestCode  此次请求码
     * @param permissions  此次请求权限
     * @param grantResults 此次授权结果
     */
    public void onRequestPermissionsResult(int requestCode, int mRequestCode, String[] permissions, int[] grantResults, PermissionsResultListener listener) {
        // Compares the two codes passed in: the mRequestCode parameter hides the field of the same
        // name, so the caller supplies the code it originally used. A mismatch calls nothing.
        if (mRequestCode == requestCode) {
            // A single denial in a multi-permission request reports onPermissionDenied.
            if (checkEachPermissionsGranted(grantResults)) {
                // Permission Granted
                if (listener != null) {
                    listener.onPermissionGranted();
                }
            } else {
                // Permission Denied
                if (listener != null) {
                    listener.onPermissionDenied();
                }
            }

        }
    }

    /**
     * 判断各权限是否已允许，true代表还有权限未授权
     *
     * @param permissions 权限数组
     */
    private boolean checkEachSelfPermission(String[] permissions) {
        boolean flag = false;
        for (String permission : permissions) {
            // The first permission not yet granted ends the loop.
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断是否各权限都被允许，false代表还有权限未允许
     *
     * @param grantResults 授权结果
     */
    public boolean checkEachPermissionsGranted(int[] grantResults) {
        // An interrupted request delivers an empty array and counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            // For example, {PERMISSION_GRANTED, PERMISSION_DENIED} returns false at the second
            // entry.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Function: 当第一次被拒绝后，显示权限申请对话框，提示去设置中手动开启<br>
     */
    public void showSettingDialog(final FragmentActivity activity, final int addListRequestCode, final Fragment fragment) {
        // The user's return arrives in onActivityResult of the fragment if one is given, otherwise
        // of the activity, under addListRequestCode; this class reports nothing about the outcome,
        // so permissions must be checked again there.
        final ConfirmDialog confirDialog = new ConfirmDialog(activity);
        confirDialog.setMessageText(activity.getString(R.string.permission_settings));
        confirDialog.setCenter(true);
        confirDialog.setmConfirmText(activity.getResources().getString(R.string.setting));
        confirDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                if (fragment != null) {
                    fragment.startActivityForResult(intent, addListRequestCode);
                } else {
                    activity.startActivityForResult(intent, addListRequestCode);
                }
                confirDialog.dismiss();
            }
        });
        confirDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no callback is made.
                confirDialog.dismiss();
            }
        });
        confirDialog.show();
    }
}
