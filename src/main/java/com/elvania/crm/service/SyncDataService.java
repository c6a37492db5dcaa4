package com.elvania.crm.service;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ResultReceiver;
import android.provider.CallLog;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.activity.calendar.DateUtil;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.call.telephony.DeviceCallHistoryItem;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background work after login, one intent at a time, chosen by the "param_action" extra:
 * <ul>
 * <li>ACTION_NOTIFY_LOGIN_LOG: once a day, when the user came in without logging in (the
 * "logined-today_" flag of the day is not set), tells the server of the login.</li>
 * <li>ACTION_SYNC_DEVICE_CALL_HISTORY_ON: asks the server for this device's call-history sync switch;
 * RESULT_OK goes to "param_result_receiver" when the user has not chosen yet, otherwise a switched-on
 * sync starts and RESULT_CANCELED goes back.</li>
 * <li>ACTION_SYNC_DEVICE_CALL_HISTORY_START: when the switch is on and the call log may be read,
 * uploads the calls made since the last upload.</li>
 * </ul>
 */
public class SyncDataService extends IntentService {

    private static final Logger logger = LoggerFactory.getLogger(SyncDataService.class);

    public static final String PARAM_ACTION = "param_action";
    public static final String PARAM_RESULT_RECEIVER = "param_result_receiver";

    public static final String ACTION_NOTIFY_LOGIN_LOG = "com.elvania.crm.service.ACTION_NOTIFY_LOGIN_LOG";
    public static final String ACTION_SYNC_DEVICE_CALL_HISTORY_ON = "com.elvania.crm.service.ACTION_SYNC_DEVICE_CALL_HISTORY_ON";
    public static final String ACTION_SYNC_DEVICE_CALL_HISTORY_START = "com.elvania.crm.service.ACTION_SYNC_DEVICE_CALL_HISTORY_START";

    /**
     * Preference: time (ms) of the newest call already uploaded, per user.
     */
    private static final String PREF_LAST_SYNC_CALL_TIME = "sync_device_call_history_time_";

    public SyncDataService() {
        super("SyncDataService");
    }

    /**
     * Asks the server for this device's call-history sync switch; a device with no choice yet
     * answers null.
     */
    public static RequestResult<SyncDataSwitch> requestRemoteSwitch(Context context, SubRequestCallback<SyncDataSwitch> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceID", PhoneUtils.getDeviceId());
        return HttpRequestProxy.getInstance().request(SyncDataSwitch.class, R.string.action_call_get_sync_enable, params, callback, false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !PhoneUtils.isNetAvailable() || DataUtils.getLogin() == null) {
            return;
        }
        String action = intent.getStringExtra(PARAM_ACTION);
        ResultReceiver receiver = intent.getParcelableExtra(PARAM_RESULT_RECEIVER);
        try {
            if (ACTION_NOTIFY_LOGIN_LOG.equals(action)) {
                notifyLoginLog();
            } else if (ACTION_SYNC_DEVICE_CALL_HISTORY_ON.equals(action)) {
                SyncDataSwitch syncDataSwitch = requestRemoteSwitch(this, null).getResultData();
                if (syncDataSwitch == null) {
                    send(receiver, Activity.RESULT_OK);
                } else {
                    MainApplication.getInstance().getPreferces().setSyncDataSwitch(syncDataSwitch);
                    if (syncDataSwitch.isEnabled()) {
                        syncDeviceCallHistory();
                    }
                    send(receiver, Activity.RESULT_CANCELED);
                }
            } else if (ACTION_SYNC_DEVICE_CALL_HISTORY_START.equals(action)) {
                send(receiver, syncDeviceCallHistory() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            if (ACTION_SYNC_DEVICE_CALL_HISTORY_ON.equals(action)) {
                send(receiver, Activity.RESULT_CANCELED);
            }
        }
    }

    private void notifyLoginLog() throws Exception {
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        String key = "logined-today_" + DateUtil.getCurrenteDayStartTime();
        if (preferces.getBoolean(key)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(DataUtils.getUserId()));
        params.put("deviceID", PhoneUtils.getDeviceId());
        RequestResult<Object> result = HttpRequestProxy.getInstance().request(Object.class, R.string.action_login_log, params, null, false);
        if (result != null && isSuccess(result)) {
            preferces.putBoolean(key, true);
        }
    }

    /**
     * Uploads the calls newer than the last upload; true when something was uploaded.
     */
    private boolean syncDeviceCallHistory() throws Exception {
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        SyncDataSwitch syncDataSwitch = preferces.getSyncDataSwitch();
        if (syncDataSwitch == null || !syncDataSwitch.isEnabled()
                || checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        String key = PREF_LAST_SYNC_CALL_TIME + DataUtils.getUserId();
        long lastTime = 0;
        String stored = preferces.get(key);
        if (stored != null && stored.length() > 0) {
            lastTime = Long.parseLong(stored);
        }
        List<DeviceCallHistoryItem> calls = ContactUtils.getDeviceCallHistory(CallLog.Calls.DATE + " > " + lastTime);
        if (calls.isEmpty()) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceID", PhoneUtils.getDeviceId());
        params.put("callHistory", new Gson().toJson(calls));
        RequestResult<Object> result = HttpRequestProxy.getInstance().request(Object.class, R.string.action_call_sync_device_history, params, null, false);
        if (result == null || !isSuccess(result)) {
            return false;
        }
        // The query sorts by date ascending, so the last call is the newest.
        preferces.put(key, String.valueOf(calls.get(calls.size() - 1).getDate()));
        return true;
    }

    private boolean isSuccess(RequestResult<?> result) throws Exception {
        return Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(result.getResultCode()));
    }

    private void send(ResultReceiver receiver, int resultCode) {
        if (receiver != null) {
            receiver.send(resultCode, null);
        }
    }
}
