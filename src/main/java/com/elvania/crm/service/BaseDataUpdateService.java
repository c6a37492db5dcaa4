/*
 * Runs a single background reload of the user's base data and stops when the request finishes. A
 * static flag lets only one reload run at a time. On success, a local broadcast tells other
 * screens to reread the stored data. Every outcome ends in stopSelf, and onDestroy then clears the
 * flag and cancels any request still pending.
 */
package com.elvania.crm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Reloads the base data (rights, user detail, departments and employees, ...) when the local
 * organization misses someone (DataUtils.checkOrganizationHasUpdate); stops itself when done.
 */
public class BaseDataUpdateService extends Service {

    /**
     * Static so callers can check isStarted() without holding the instance; it is set in
     * onStartCommand and cleared only in onDestroy.
     */
    private static boolean started = false;

    private RequestResult<BaseData> baseDataRequestResult;

    public static boolean isStarted() {
        return started;
    }

    /** Tells the organization and contact screens (local broadcast BASE_DATA_UPDATE) to reload what is stored. */
    public static void sendUpdateBroadcast() {
        LocalBroadcastManager.getInstance(MainApplication.getInstance().getContext())
                .sendBroadcast(new Intent("com.elvania.crm.BASE_DATA_UPDATE"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start while a reload runs does nothing, because stopSelf here would destroy the
        // instance and onDestroy would cancel the running request. Without a user id, the service
        // stops at once.
        if (started || DataUtils.getUserId() == null) {
            if (!started) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // The flag is set before the request so a start arriving during it is ignored.
        started = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        baseDataRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<BaseData>>() {
                }.getType(), R.string.act_get_base_data, params, new GetBaseDataCallback.OnResultCheckListener() {

                    @Override
                    public void success() {
                        // The broadcast goes out before stopping so receivers reload only after
                        // the new data has arrived.
                        sendUpdateBroadcast();
                        stopSelf();
                    }

                    @Override
                    public void error() {
                        stopSelf();
                    }

                    // The result-carrying success is left empty; the broadcast and stop happen in
                    // the no-argument success().
                    @Override
                    public void success(BaseData result) {
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        stopSelf();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        stopSelf();
                    }
                }, false);
        // A null result means no request was made, so stopping here lets onDestroy clear the flag.
        if (baseDataRequestResult == null) {
            stopSelf();
        }
        // Not sticky: if the process is killed, the system does not restart the reload.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the next start begin a fresh reload.
        started = false;
        if (baseDataRequestResult != null) {
            baseDataRequestResult.cancle();
        }
        super.onDestroy();
    }
}
