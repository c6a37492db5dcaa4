/*
 * Checks the server for a newer app version in the background and then shows an upgrade dialog, a
 * toast, or only notifies a listener. onPreExecute cancels the task when there is no network and
 * otherwise shows a wait dialog. doInBackground sends the installed versionCode and current
 * package type to the check_version request, and onPostExecute compares the returned code with the
 * installed one. The "isTipsAgain" preference is written by the dialog's checkbox, its cancel path
 * and handleUpgradeEvent, and read back to decide whether automatic checks show the dialog. On
 * Android 6.0 and later the upgrade button only requests write-storage permission and does not
 * itself call handleUpgradeEvent.
 */
package com.elvania.crm.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.NewVersionInfoActivity;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.logic.packageversion.manager.PackageManager;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.CheckVersionDialog;
import com.elvania.crm.widget.customer.WaitDialog2;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckVersionTask extends AsyncTask<Void, Void, Version> {

    private FragmentActivity activity;
    /**
     * True when the check was started automatically; it lets a stored "no" suppress the dialog and
     * hides the "already newest" toast.
     */
    private boolean autoDetected;
    /**
     * Also passed into the HTTP request call.
     */
    private boolean showPromption; // 是否显示提示信息
    /**
     * Result of the check, set in onPostExecute before the dialog is built and read later by the
     * click handler and handleUpgradeEvent.
     */
    private Version version;
    private CheckVersionDialog checkVersionDialog;
    WaitDialog2 dialog;
    /**
     * Held so that onCancelled, or a new request in doInBackground, can cancel the request in
     * flight.
     */
    private RequestResult<Version> versionRequestResult;
    private PrefercesService preferces;
    private Logger logger = LoggerFactory.getLogger(CheckVersionTask.class);
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1778;
    /**
     * Optional; receives onChecked(0, true) once the check result is handled and after each dialog
     * click.
     */
    private OnPreCheckListener onPreCheckListener;

    public CheckVersionTask(FragmentActivity activity, boolean autoDetected, boolean showPromption) {
        this.activity = activity;
        this.autoDetected = autoDetected;
        this.showPromption = showPromption;
        preferces = MainApplication.getInstance().getPreferces();
    }

    public CheckVersionTask(FragmentActivity activity, boolean autoDetected, boolean showPromption, OnPreCheckListener onPreCheckListener) {
        this(activity, autoDetected, showPromption);
        this.onPreCheckListener = onPreCheckListener;
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here means onCancelled runs instead of onPostExecute, so the listener is not
        // notified on the no-network path.
        if (!PhoneUtils.isNetAvailable()) {
            if (showPromption) {
                Utils.showToast(R.string.net_connection_unavailable);
            }
            cancel(true);
        } else {
            showDialog();
        }
        super.onPreExecute();
    }

    @Override
    protected Version doInBackground(Void... arg0) {
        // Any request already held is cancelled and dropped before a new one is made.
        if (versionRequestResult != null) {
            versionRequestResult.cancle();
            versionRequestResult = null;
        }

        int condition = PackageManager.getPackageManager().getCurrentPachageType();
        PackageInfo info = MainApplication.getInstance().getPackageInfo();
        // A missing PackageInfo counts as versionCode 0, so any server code above 0 will later be
        // treated as newer.
        int appVersionCode = info == null ? 0 : info.versionCode;

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("version", String.valueOf(appVersionCode));
        params.put("condition", String.valueOf(condition));

        versionRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<com.elvania.crm.data.model.Result<Version>>() {
        }.getType(), R.string.check_version, params, null, showPromption);

        Version version = null;
        // Errors from reading the result are logged and leave version null, which onPostExecute
        // treats the same as a failed fetch.
        try {
            if (versionRequestResult != null) {
                version = versionRequestResult.getResultData();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

        return version;
    }

    @Override
    protected void onPostExecute(Version result) {
        this.version = result;
        try {
            dismissDialog();
            // The dialog is built on every completion, even when it is never shown, so later
            // clicks and handleUpgradeEvent find checkVersionDialog set.
            initDialog();

            if (result == null) {
                if (showPromption) {
                    Utils.showToast(R.string.check_version_msg_error_fetch);
                }
                cancel(true);
                if (onPreCheckListener != null) {
                    onPreCheckListener.onChecked(0, true);
                }
                return;
            }

            PackageInfo info = MainApplication.getInstance().getPackageInfo();
            int appVersionCode = info == null ? 0 : info.versionCode;
            // Example: installed code 120 and server code 121 mark a new version, save the flag
            // and broadcast; a server code of 120 or lower counts as up to date.
            if (result.getCode() > appVersionCode) {
                preferces.setNewVerson(true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvania.crm.CHECK_VERSION_NEW"));
                String flag = MainApplication.getInstance().getPreferces().get("isTipsAgain");
                // Only an automatic check with "no" stored skips the dialog; a manual check always
                // shows it when a newer code exists.
                if (autoDetected && "no".equals(flag)) {
                    if (onPreCheckListener != null) {
                        onPreCheckListener.onChecked(0, true);
                    }
                } else {
                    checkVersionDialog.show();
                }
            } else {
                if (!autoDetected && showPromption) {
                    Utils.showToast(R.string.setting_version_is_newest);
                }

                if (onPreCheckListener != null) {
                    onPreCheckListener.onChecked(0, true);
                }
            }
        } catch (Exception e) {
            if (showPromption) {
                Utils.showToast(R.string.check_version_msg_error_fetch);
            }
            logger.error("onPostExecute:" + Utils.getStackTrace(e));
            if (onPreCheckListener != null) {
                onPreCheckListener.onChecked(0, true);
            }
        }

    }

    private void initDialog() {
        checkVersionDialog = new CheckVersionDialog(activity);
        checkVersionDialog.setVersion(version);
        checkVersionDialog.setAutoDetected(autoDetected);
        checkVersionDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                case R.id.dialog_item_03:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)// 6.0才用动态权限
                    {
                        // Uses request code 17888; the download is not started on this path.
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17888);
                    } else {
                        handleUpgradeEvent();
                    }
                    break;

                case R.id.dialog_item_07:
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, NewVersionInfoActivity.class));
                    }
                    break;

                case R.id.ll_dialog_item_06:
                    // The checkbox sits inside the clicked row and is toggled by hand: going to
                    // checked stores "no", so later automatic checks stay silent, and going to
                    // unchecked stores "yes".
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_item_06);
                    if (checkBox.isChecked()) {
                        preferces.put("isTipsAgain", "yes");
                        checkBox.setChecked(false);
                    } else {
                        preferces.put("isTipsAgain", "no");
                        checkBox.setChecked(true);
                    }
                    break;

                default:
                    // Any other view, such as the cancel button, lands here; for a mandatory
                    // update, "isTipsAgain" is reset to "yes" so the next automatic check shows
                    // the dialog again.
                    if (version.getMustUpdate().equals("Y")) {
                        // 强制升级 点了取消按钮就退出app
                        preferces.put("isTipsAgain", "yes");
                        activity.finish();
                        // 退出两个activity
                        if (MainPagerIndicatorActivity.getInstance() != null) {
                            MainPagerIndicatorActivity.getInstance().finish();
                        }
                    } else {
                        checkVersionDialog.dismiss();
                    }
                    break;
                }

                // Runs after every click, including the checkbox toggle and the details button,
                // not only when the dialog closes.
                if (onPreCheckListener != null) {
                    onPreCheckListener.onChecked(0, true);
                }
            }
        });

    }

    /**
     * Dismisses the dialog first. A null URL shows an error toast and stops; otherwise the
     * download starts only if external storage is mounted, and "isTipsAgain" is reset to "yes".
     */
    public void handleUpgradeEvent() {
        checkVersionDialog.dismiss();

        if (version.getUrl() == null) {
            if (showPromption) {
                Utils.showToast(R.string.check_version_msg_error_url);
            }
            return;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logger.debug("apk_download_url: " + version.getUrl());
            new DownAndInstallApkTask(version.getUrl()).execute();
            preferces.put("isTipsAgain", "yes");

        } else {
            if (showPromption) {
                Utils.showToast(R.string.setting_sdcard_unusable);
            }
        }
    }

    /**
     * Does nothing if the activity is gone or finishing; an existing wait dialog is dismissed
     * before a new one replaces it.
     */
    protected void showDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog != null) {
                dismissDialog();
            }
            dialog = new WaitDialog2(activity);
            dialog.show();
        }
    }

    /**
     * Works when no dialog exists; the field is cleared in both cases so showDialog always starts
     * fresh.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (versionRequestResult != null) {
            versionRequestResult.cancle();
            versionRequestResult = null;
        }
    }
}
