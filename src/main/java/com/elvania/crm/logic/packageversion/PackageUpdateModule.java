/*
 * Checks whether the installed package type matches the current tenant's user type. When they
 * differ, it asks the server for a matching version and shows a dialog that cannot be dismissed,
 * offering to install it. packageUpdate is the entry point: it returns at once on a match,
 * otherwise the fetched version's URL goes to doPackageUpdate, which picks the message and cancel
 * label, and then to showPackageUpdateDialog. Both dialog buttons report back through
 * OnUpdateDialogListener, and confirming hands the URL to the shared package manager for download
 * and install.
 */
package com.elvania.crm.logic.packageversion;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.logic.packageversion.interfaces.IPackageManager;
import com.elvania.crm.logic.packageversion.interfaces.OnGetPackageListener;
import com.elvania.crm.logic.packageversion.manager.PackageManager;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;

public class PackageUpdateModule {
    private IPackageManager mPackageManager = null;
    private FragmentActivity mActivity = null;
    private OnUpdateDialogListener mListener = null;
    private final Resources mResources;

    public PackageUpdateModule(FragmentActivity activity, OnUpdateDialogListener l) {
        mActivity = activity;
        // The manager is a process-wide singleton, so every module reads the same stored tenant
        // through it.
        mPackageManager = PackageManager.getPackageManager();
        mListener = l;
        mResources = mActivity.getResources();
    }

    public boolean checkPackageUpdate() {
        return mPackageManager.isMatching();
    }

    public void packageUpdate() {
        // With no stored tenant the two types come back as -1 and -2, so they never match and a
        // server lookup is still made.
        if (checkPackageUpdate()) {
            return;
        }
        // The tenant type is sent as the query condition, so the answer is the version built for
        // that tenant; a failed lookup is ignored and no dialog appears.
        mPackageManager.getPachagedInfo(mPackageManager.getCurrentTenantType(), new OnGetPackageListener() {
            @Override
            public void onSuccess(Version version) {
                if (version != null) {
                    doPackageUpdate(version.getUrl());
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Picks the message from the pair (package type, tenant type). For example, package 1 with
     * tenant 0 gives the exit-style dialog (isContinue false), while package 2 with tenant 1
     * offers "later" (isContinue true). Any other pair, including equal types or the -1/-2
     * sentinels, shows nothing.
     */
    private void doPackageUpdate(final String downloadUrl) {
        int currentPachageType = mPackageManager.getCurrentPachageType();
        int currentTenantType = mPackageManager.getCurrentTenantType();
        switch (currentPachageType) {
            case 0:
                if (2 == currentTenantType) {
                    showPackageUpdateDialog(mResources.getString(R.string.update_package_release_vip),
                            mResources.getString(R.string.update_package_later), downloadUrl, true, mListener);
                } else if (1 == currentTenantType) {
                    showPackageUpdateDialog(mResources.getString(R.string.update_package_release_uat),
                            mResources.getString(R.string.update_package_later), downloadUrl, true, mListener);
                }
                break;
            case 1:
                if (0 == currentTenantType) {
                    showPackageUpdateDialog(mResources.getString(R.string.update_package_uat_release),
                            mResources.getString(R.string.update_package_exit), downloadUrl, false, mListener);
                } else if (2 == currentTenantType) {
                    showPackageUpdateDialog(mResources.getString(R.string.update_package_uat_vip),
                            mResources.getString(R.string.update_package_exit), downloadUrl, false, mListener);
                }
                break;
            case 2:
                if (0 == currentTenantType) {
                    showPackageUpdateDialog(mResources.getString(R.string.update_package_vip_release),
                            mResources.getString(R.string.update_package_exit), downloadUrl, false, mListener);
                } else if (1 == currentTenantType) {
                    showPackageUpdateDialog(mResources.getString(R.string.update_package_vip_uat),
                            mResources.getString(R.string.update_package_later), downloadUrl, true, mListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * isContinue picks the layout: true keeps the default layout with an install button and a
     * postpone label, while false swaps in the exit layout and sets only the message and cancel
     * text. setCancelable(false) means the user must press one of the buttons.
     */
    private void showPackageUpdateDialog(String msg, String cancelText, final String downloadUrl, final boolean isContinue, final OnUpdateDialogListener l) {
        final ConfirmDialog mDialog = new ConfirmDialog(mActivity);
        mDialog.setCancelable(false);
        if (isContinue) {
            mDialog.setMessageText(msg);
            mDialog.setmConfirmText(mResources.getString(R.string.update_package_install));
            mDialog.setmCancelText(cancelText);
        } else {
            mDialog.setContentView(R.layout.confirm_dialog_update_package_exit);
            mDialog.setmCancelText(cancelText);
            mDialog.setMessageText(msg);
        }

        mDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onUpdate fires before the URL is checked, so the listener learns of the choice
                // even when the download cannot start.
                mDialog.dismiss();
                if (null != l) {
                    l.onUpdate();
                }
                if (TextUtils.isEmpty(downloadUrl)) {
                    Utils.showToast(R.string.check_version_msg_error_url);
                    return;
                }
                // Passing true makes the manager show a toast if external storage is not mounted.
                mPackageManager.PackageUpdate(downloadUrl, true);
            }
        });

        mDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (null != l) {
                    // The listener receives isContinue so it can tell a postponable prompt from
                    // one whose cancel button was labelled exit.
                    l.onExitUpdate(isContinue);
                }
            }
        });

        mDialog.show();
    }

    public interface OnUpdateDialogListener {
        void onUpdate();

        void onExitUpdate(boolean isContinue);
    }
}
