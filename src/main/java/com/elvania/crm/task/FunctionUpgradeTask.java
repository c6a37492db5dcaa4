/*
 * Asks the server whether an upgrade exists for the installed build and, if a Version comes back,
 * offers it in a confirm dialog. onPreExecute cancels the task when there is no network and
 * otherwise shows a wait dialog. doInBackground posts the version code and current package type to
 * check_version. onPostExecute closes the wait dialog and, for a non-null Version, shows the
 * confirm dialog with the constructor's message. The in-flight request is kept in
 * versionRequestResult so onCancelled can cancel it.
 */
package com.elvania.crm.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.logic.packageversion.manager.PackageManager;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.WaitDialog2;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FunctionUpgradeTask extends AsyncTask<Void, Void, Version> {
    private Logger                logger = LoggerFactory.getLogger(FunctionUpgradeTask.class);

    private RequestResult<Version> versionRequestResult;

    private FragmentActivity      activity;

    private String                mMessage;

    /**
     * The context is cast to FragmentActivity, so any other Context fails here with
     * ClassCastException.
     */
    public FunctionUpgradeTask(Context context, String mMessage){
        this.activity = (FragmentActivity) context;
        this.mMessage = mMessage;
    }

    @Override
    protected void onPreExecute() {
        // Cancelling in onPreExecute means doInBackground does not run, so no request is sent and
        // onCancelled runs instead.
        if(!PhoneUtils.isNetAvailable()){
            cancel(true);
        }else{
            showDialog();
        }
        super.onPreExecute();
    }

    @Override
    protected Version doInBackground(Void... voids) {
        if(versionRequestResult != null){
            versionRequestResult.cancle();
            versionRequestResult = null;
        }
        PackageManager packageManager = PackageManager.getPackageManager();
        int pachageType = packageManager.getCurrentPachageType();
        PackageInfo packageInfo = MainApplication.getInstance().getPackageInfo();
        int versionCode = packageInfo == null ? 0 : packageInfo.versionCode;// 0代码获取失败

        Map<String, String> params = new HashMap<String, String>();
        // type is fixed to "0"; version is the installed versionCode, or "0" when package info is
        // missing; condition carries the package type from PackageManager.
        params.put("type", "0");
        params.put("version", String.valueOf(versionCode));
        params.put("condition", String.valueOf(pachageType));
        // The anonymous TypeToken keeps the generic Result<Version> type, so the response is
        // parsed into that wrapper, whose data getResultData returns as a Version.
        Type listType = new TypeToken<Result<Version>>() {
        }.getType();
        versionRequestResult = HttpRequestProxy.getInstance().request(listType, R.string.check_version, params, null, false);

        Version resultData = null;
        // Any exception from getResultData is logged and null is returned, which onPostExecute
        // treats as no upgrade to offer.
        try {
            if(versionRequestResult != null){
                resultData = versionRequestResult.getResultData();
            }
        } catch (Exception e) {
            logger.error("doInBackground:" + Utils.getStackTrace(e));
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(final Version version) {
        try {
            // The wait dialog is closed before the null check so it disappears whether or not an
            // upgrade is offered.
            dismissDialog();
            if(version == null){
                cancel(true);
                return;
            }
            onFunctionUpdate(mMessage, version);
        } catch (Exception e) {
            logger.error("onPostExecute:" + Utils.getStackTrace(e));
        }
        super.onPostExecute(version);
    }

    private void onFunctionUpdate(String message, final Version version) {
        final ConfirmDialog confirDialog = new ConfirmDialog(activity);
        confirDialog.setMessageText(message);
        confirDialog.setCenter(true);
        confirDialog.setmConfirmText(activity.getResources().getString(R.string.upgrade));
        confirDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storage is checked when the button is pressed, not when the dialog is built. If
                // storage is unmounted, only a toast is shown, and the dialog closes either way.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    logger.debug(version.getUrl());
                    new DownAndInstallApkTask(version.getUrl()).execute();
                }else{
                    Utils.showToast(R.string.setting_sdcard_unusable);
                }
                confirDialog.dismiss();
            }
        });
        confirDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消
                confirDialog.dismiss();
                // Declining the upgrade also finishes the host activity.
                activity.finish();
            }
        });
        confirDialog.show();

    }

    WaitDialog2 dialog;

    /**
     * Skipped when the activity is gone or finishing; an existing wait dialog is dismissed first
     * so that only one stays open.
     */
    protected void showDialog() {
        if(activity != null && !activity.isFinishing()){
            if(dialog != null){
                dismissDialog();
            }
            dialog = new WaitDialog2(activity);
            dialog.show();
        }
    }

    protected void dismissDialog() {
        if(dialog != null){
            dialog.dismiss();
        }
        // Nulling the field makes repeated calls harmless.
        dialog = null;
    }

    /**
     * Cancels the version request that is still in flight, if any.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(versionRequestResult != null){
            versionRequestResult.cancle();
            versionRequestResult = null;
        }
    }
}
