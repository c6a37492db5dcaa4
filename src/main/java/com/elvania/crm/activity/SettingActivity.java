/*
 * Runs the settings screen, where three switches, a set of navigation rows, a version check and
 * the logout and account deletion flows share one PrefercesService for cached values. The tail
 * switch is stored only on the device. The call setting switch is read from the server on create
 * and saved on each toggle, reverting on failure. The call history sync switch needs READ_CALL_LOG
 * before it is enabled on the server. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows the new-version badge when a version check finds an update.
 */
package com.elvania.crm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.meizu.cloud.pushsdk.PushManager;
import com.netease.helper.IMManager;
import com.netease.helper.MessageHelper;
import com.netease.runnable.IMFileUpload;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.im.SettingMsgNotificationActivity;
import com.elvania.crm.activity.login.PrivatePolicyActivity;
import com.elvania.crm.activity.login.ServiceTermsActivity2;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Version;
import com.elvania.crm.data.model.call.BizCall;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.SyncDataService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.task.CheckVersionTask;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.widget.ShSwitchView;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.guide.SettingGuideView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import retrofit.RetrofitError;

/**
 * The activity is its own click and switch listener, so every row and toggle is routed by view id
 * through onClick or onSwitchStateChange.
 */
public class SettingActivity extends CommonActivity implements View.OnClickListener, ShSwitchView.OnSwitchStateChangeListener {
    private ShSwitchView toggleTail;
    private ShSwitchView toggleCall;
    /**
     * Cached copy of the sync switch state. It stays null until it is read from preferences or
     * fetched from the server, and goToSyncDeviceData updates the cache only while it is non-null.
     */
    private SyncDataSwitch syncDataSwitch;
    private ShSwitchView toggleCallSyncDeviceData;
    private BroadcastReceiver checkNewVersionReceiver;

    private PrefercesService preferces;
    private RelativeLayout rlCheckVersion, rl_notification, rlCache, rlBusinessRemindSetting;
    private String keyTail;
    private String keyCall;
    /**
     * Holds the state from whichever switch changed last. onRequestPermissionsResult reads it to
     * decide what to send after READ_CALL_LOG is granted.
     */
    private boolean isOn;
    private TextView currentVersion;
    private RequestResult<Version> versionRequestResult;
    /**
     * Holds the most recently started version check, so a storage permission grant can resume that
     * task's upgrade.
     */
    private CheckVersionTask checkVersionTask;
    /**
     * Reset to false before each call setting query and set to true when the server reports the
     * setting off or returns no result.
     */
    private boolean isSaveSetting;
    /**
     * Request code used to tell READ_CALL_LOG results apart from the storage permission result in
     * onRequestPermissionsResult.
     */
    private static final int READ_CALL_LOG_REQ = 0x270E;
    private ImageView ivNew;
    private View callHistoryLayout;
    private View topBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.setting_nav);
        preferces = MainApplication.getInstance().getPreferces();

        // Tail preference key. Its value is kept as the string "true" or "false" and parsed back
        // with StringUtils.booleanValue.
        keyTail = "isAddTail";
        // On first run the key is absent, so "true" is stored and the tail switch starts on. After
        // that the stored choice wins.
        if (!StringUtils.hasLength(preferces.get(keyTail))) {
            preferces.put(keyTail, String.valueOf(true));
        }
        if (StringUtils.booleanValue(preferces.get(keyTail))) {
            toggleTail.setOn(true);
        } else {
            toggleTail.setOn(false);
        }

        // The key must be set before the query, because the query's callbacks write the server
        // value under it.
        keyCall = "isSettingCall";
        queryCallSettingData();

        // The cached switch, when present, sets the toggle right away. Otherwise the remote value
        // is fetched, cached and shown once it comes.
        syncDataSwitch = preferces.getSyncDataSwitch();
        if(syncDataSwitch != null) {
            toggleCallSyncDeviceData.setOn(syncDataSwitch.isEnabled());
        } else {
            // Both error callbacks do nothing, so on failure the switch keeps its layout default
            // and nothing is cached. The next onCreate tries the fetch again.
            SyncDataService.requestRemoteSwitch(peekAvailableContext(), new SubRequestCallback<SyncDataSwitch>() {
                @Override
                public void success(SyncDataSwitch result) {
                    if(result != null) {
                        syncDataSwitch = result;
                        preferces.setSyncDataSwitch(result);
                        toggleCallSyncDeviceData.setOn(result.isEnabled());
                    }
                }

                @Override
                public void responseError(int code, String msg) {
                }

                @Override
                public void serverFailure(RetrofitError e) {
                }
            });
        }

        registerCheckNewVersionReceiver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // Runs on every focus gain, such as returning from a sub-screen, and anchors the guide
            // to the call history row found in findView.
            new SettingGuideView(peekAvailableContext()).showCallHistory(peekAvailableContext(), callHistoryLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregisters through the same LocalBroadcastManager singleton that
        // registerCheckNewVersionReceiver used, so the receiver does not outlive the activity.
        if (checkNewVersionReceiver != null) {
            LocalBroadcastManager.getInstance(MainApplication.getInstance().getContext())
                    .unregisterReceiver(checkNewVersionReceiver);
        }
        // Cancels a pending version request if this field holds one.
        if (versionRequestResult != null) {
            versionRequestResult.cancle();
        }
        super.onDestroy();

    }

    @Override
    protected void findView() {
        super.findView();
        toggleTail = (ShSwitchView) findViewById(R.id.toggle_tail);
        toggleCall = (ShSwitchView) findViewById(R.id.toggle_hby_setting);
        toggleCallSyncDeviceData = (ShSwitchView) findViewById(R.id.toggle_hby_sync_device_call_history);
        rlCache = (RelativeLayout) findViewById(R.id.rl_cache);
        rlBusinessRemindSetting = (RelativeLayout) findViewById(R.id.rl_business_remind_setting);
        rlCheckVersion = (RelativeLayout) findViewById(R.id.rl_check_version);
        rl_notification = (RelativeLayout) findViewById(R.id.rl_notification);
        // The badge is looked up and shown only when preferences already flag a newer version. A
        // flag set later is handled by the broadcast receiver.
        if (MainApplication.getInstance().getPreferces().isNewVerson()) {
            ivNew = (ImageView) findViewById(R.id.iv_new);
            ivNew.setVisibility(View.VISIBLE);
        }
        currentVersion = (TextView) findViewById(R.id.current_version);
        PackageInfo packageInfo = MainApplication.getInstance().getPackageInfo();
        // Without package info the version label keeps whatever text the layout gives it.
        if (packageInfo != null)
            currentVersion.setText("V " + packageInfo.versionName);
        callHistoryLayout = findViewById(R.id.setting_call_history_layout);
        topBarLayout = findViewById(R.id.setting_top_bar_layout);
    }

    @Override
    protected void setListener() {
        super.setListener();
        toggleTail.setOnSwitchStateChangeListener(this);
        toggleCall.setOnSwitchStateChangeListener(this);
        toggleCallSyncDeviceData.setOnSwitchStateChangeListener(this);
        rlCache.setOnClickListener(this);
        rlBusinessRemindSetting.setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.rl_app_info).setOnClickListener(this);
        rlCheckVersion.setOnClickListener(this);
        rl_notification.setOnClickListener(this);
        findViewById(R.id.rl_protocol_service).setOnClickListener(this);
        findViewById(R.id.rl_private_policy).setOnClickListener(this);
        findViewById(R.id.rl_log_off).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResID() {

        return R.layout.setting;
    }


    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.logout:
                MobclickAgent.onEvent(SettingActivity.this, "at_Sign_out");
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setCenter(true);
                confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
                confirmDialog.setMessageText(getString(R.string.setting_logout_tips));
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Passes isLogin as false into the shared logout routine after the user
                        // confirms.
                        onLogout(SettingActivity.this, logger, false);
                    }
                });

                confirmDialog.show();
                break;
            case R.id.rl_app_info:
                MobclickAgent.onEvent(SettingActivity.this, "at_about");
                intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cache:
                MobclickAgent.onEvent(SettingActivity.this, "at_Clear_data");
                intent = new Intent(SettingActivity.this, SettingClearDataActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_business_remind_setting:
                intent = new Intent(this, BusinessNotificationSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_check_version:
                // Clicking repeatedly starts a new check each time. Nothing here prevents
                // concurrent tasks; the last one started gets the storage permission's answer.
                checkVersionTask = new CheckVersionTask(SettingActivity.this, false, true);
                // Each click creates and runs a fresh task. The field then points to it for the
                // permission callback.
                checkVersionTask.execute();
                break;
            case R.id.rl_log_off:
                final ConfirmDialog logOffConfirmDialog = new ConfirmDialog(this);
                logOffConfirmDialog.setmConfirmText("取消");
                logOffConfirmDialog.setCancelable(true);
                logOffConfirmDialog.setmCancelText("注销账号", getResources().getColor(R.color.red));
                logOffConfirmDialog.setMessageText("确认注销该账号？注销后将无法登录智销云系统。");
                logOffConfirmDialog.setmTitleText("注销账号");
                // The dialog's cancel button performs the account deletion
                logOffConfirmDialog.setmCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the account deletion action with no parameters. Only on success
                        // does the local logout run; on either error the dialog closes and the
                        // user stays signed in.
                        HttpRequestProxy.getInstance().request(Object.class, R.string.action_logout, null, new SubRequestCallback<Object>() {
                            @Override
                            public void success(Object result) {
                                showToast("注销成功");
                                logOffConfirmDialog.dismiss();
                                SettingActivity.onLogout(SettingActivity.this, logger, false);
                            }

                            @Override
                            public void responseError(int code, String msg) {
                                showToast(msg);
                                logOffConfirmDialog.dismiss();
                            }

                            @Override
                            public void serverFailure(RetrofitError error) {
                                showToast(error.getMessage());
                                logOffConfirmDialog.dismiss();
                            }
                        });
                    }
                });
                logOffConfirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logOffConfirmDialog.dismiss();
                    }
                });
                logOffConfirmDialog.show();
                break;
            case R.id.rl_notification:
                MobclickAgent.onEvent(SettingActivity.this, "at_New_message_notification");
                intent = new Intent(this, SettingMsgNotificationActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the notification screen is already in the task,
                // the activities above it are closed and that instance is brought forward instead
                // of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.rl_protocol_service:
                MobclickAgent.onEvent(SettingActivity.this, "at_protocol");
                intent = new Intent(this, ServiceTermsActivity2.class);
                startActivity(intent);
                break;
            case R.id.rl_private_policy:
                MobclickAgent.onEvent(SettingActivity.this, "at_policy");
                intent = new Intent(this, PrivatePolicyActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Static so any screen can reuse it with its own context and logger. It clears local state,
     * routes to the next screen, stops network work, signs out of IM and unregisters the device
     * push service.
     */
    public static void onLogout(Context context, Logger logger, boolean isLogin) {
        try {
            MessageHelper.clearRecord();
            Login login = MainApplication.getInstance().getPreferces().getLogin();
            // Only a login whose tmp user value is exactly 1 goes to the marketing screen. A null
            // login or any other value goes to the login screen with the given isLogin flag.
            if (login != null && login.getTmpUser() == 1) {
                MainApplication.getInstance().clearPrefercesAndforwardMarketing(context);
            } else {
                MainApplication.getInstance().clearPrefercesAndforwardLogin(context, isLogin);
            }
            // Runs after preferences are cleared and the next screen is started, so no queued
            // request keeps running under the old session.
            HttpRequestProxy.getInstance().shutdownThreadPool();

            // Wipes the saved task list filters. commit writes synchronously, so the file is empty
            // before the IM logout steps run.
            SharedPreferences.Editor tfEdit = context.getSharedPreferences("TaskListFilter", Context.MODE_PRIVATE).edit();
            tfEdit.clear();
            tfEdit.commit();
            IMManager.logoutIM();
            IMFileUpload.clearFileUploadQue();
            //清推送绑定账号
            if (Utils.isBrand("HUAWEI")) {
                // Only one brand branch runs. On devices of other brands no push unregistration
                // happens here.
                delHMSToken();
            }else if (Utils.isBrand("Xiaomi")) {
                closeXiaomiPush();
            }else if (Utils.isBrand("Meizu")){
                closeMeizuPush();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    private static void closeMeizuPush() {
        MainApplication baseApplication = MainApplication.getInstance();
        // Unregisters using the app id and key kept in string resources, with the application
        // context rather than the caller's.
        PushManager.unRegister(baseApplication.getContext(),baseApplication.getResources().getString(R.string.MEIZU_PUSH_APPID),baseApplication.getResources().getString(R.string.MEIZU_PUSH_APPKEY));
    }

    private static void closeXiaomiPush() {
        //取消注册，相当于登出
        MiPushClient.unregisterPush(MainApplication.getInstance().getContext());

    }

    private static void delHMSToken() {
    }


    @Override
    public void onSwitchStateChange(ShSwitchView v, boolean isOn) {
        // Saved before dispatch so the asynchronous permission result can recover the requested
        // state.
        this.isOn = isOn;
        switch (v.getId()) {
            case R.id.toggle_tail:
                MobclickAgent.onEvent(SettingActivity.this, "at_Write_tail");
                // Changes only the local preference as "true" or "false"; no server call is made
                // for the tail switch.
                if (isOn) {
                    preferces.put(keyTail, String.valueOf(true));
                } else {
                    preferces.put(keyTail, String.valueOf(false));
                }
                break;
            case R.id.toggle_hby_setting:
                // The switch moves at once. The save callback confirms the change or moves it
                // back.
                saveCallSettingData(isOn);
                break;
            case R.id.toggle_hby_sync_device_call_history:
                // Turning sync on needs READ_CALL_LOG before the server is told. Turning it off
                // tells the server directly.
                if (isOn) {
                    requestPermissions(isOn);
                } else {
                    goToSyncDeviceData(false);
                }
                break;
        }
    }

    private void requestPermissions(final boolean isOn) {
        // Granting leads to goToSyncDeviceData with the requested state. A denial or a cancel
        // turns the switch back off without contacting the server.
        String[] permissions = new String[]{"android.permission.READ_CALL_LOG"};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.permission_desc),
                permissions, READ_CALL_LOG_REQ, new PermissionsResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        goToSyncDeviceData(isOn);
                    }

                    @Override
                    public void onPermissionDenied() {
                        toggleCallSyncDeviceData.setOn(false);
                    }
                }, new PermissionCancel() {
                    @Override
                    public void cancelCallback() {
                        toggleCallSyncDeviceData.setOn(false);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CALL_LOG_REQ) {
            // An empty results array, as happens when the request is interrupted, is treated as a
            // denial and the switch goes off.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toggleCallSyncDeviceData.setOn(false);
            } else {
                // Uses the isOn field, which holds the state from the last switch change.
                goToSyncDeviceData(isOn);
            }
        } else if (requestCode == AboutActivity.WRITE_STORAGE_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Storage permission results resume the upgrade only when granted. A denial leaves the
            // current check unfinished with no further action here.
            checkVersionTask.handleUpgradeEvent();
        }
    }

    private void goToSyncDeviceData(boolean isOn) {
        // Sends the device id with enabled as "1" or "0"; for example, switching on sends enabled
        // "1".
        final String deviceID = PhoneUtils.getDeviceId();
        // A final copy lets the callbacks restore the opposite state; with enabled true, a failure
        // sets the switch back off.
        final boolean enabled = isOn;
        Map<String, Object> params = new HashMap<>();
        params.put("deviceID", deviceID);
        params.put("enabled", isOn ? "1" : "0");
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_call_set_sync_enable, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object result) {
                // The cache is updated only when the server accepts the change and a
                // SyncDataSwitch object already exists. On failure the switch goes back to its
                // old position and the cache keeps the old value.
                if(syncDataSwitch != null) {
                    syncDataSwitch.setEnabled(enabled);
                    preferces.setSyncDataSwitch(syncDataSwitch);
                }
            }

            @Override
            public void responseError(int code, String msg) {
                toggleCallSyncDeviceData.setOn(!enabled);
                showToast(msg);
            }

            @Override
            public void serverFailure(RetrofitError e) {
                toggleCallSyncDeviceData.setOn(!enabled);
                showToast(e.getMessage());
            }
        }, true);
    }

    private void saveCallSettingData(final boolean isOn) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The setting is identified by Biz_type "biz_call" in both the save and the query request.
        params.put("Biz_type", "biz_call");
        final String status = isOn ? "1" : "0";
        params.put("on_off", status);
        // The anonymous TypeToken subclass keeps the generic type Result<BizCall> at runtime so
        // Gson can parse the response into the wrapped BizCall.
        Type type = new TypeToken<Result<BizCall>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_user_setting_switch_save, params,
                new SubRequestCallback<BizCall>() {
                    @Override
                    public void success(BizCall result) {
                        // Caches the status as "1" or "0" only after the server accepts it.
                        preferces.put(keyCall, status);
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        // On either error the switch is set back to the opposite of the requested
                        // state and the message is shown.
                        toggleCall.setOn(!isOn);
                        showToast(msg);
                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        toggleCall.setOn(!isOn);
                        showToast(e.getMessage());
                    }
                }, true);
    }

    private void queryCallSettingData() {
        // Cleared first, so a result from this query decides the flag rather than an earlier one.
        isSaveSetting = false;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Biz_type", "biz_call");
        Type type = new TypeToken<Result<BizCall>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_user_setting_switch_query, params,
                new SubRequestCallback<BizCall>() {
                    @Override
                    public void success(BizCall result) {
                        // A successful reply without a body is treated as the setting being off,
                        // both on the switch and in the cache.
                        if (result != null) {
                            // The server flag is cached as "true" or "false" under the same key
                            // that saves use.
                            preferces.put(keyCall, String.valueOf(result.isOn_off()));
                            toggleCall.setOn(result.isOn_off());
                            if (!result.isOn_off()) {
                                isSaveSetting = true;
                            }
                        } else {
                            preferces.put(keyCall, String.valueOf(false));
                            toggleCall.setOn(false);
                            isSaveSetting = true;
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        // A response error caches false but leaves the switch as it is. A server
                        // failure below also turns the switch off.
                        preferces.put(keyCall, String.valueOf(false));
                    }

                    @Override
                    public void serverFailure(RetrofitError e) {
                        preferces.put(keyCall, String.valueOf(false));
                        toggleCall.setOn(false);
                    }
                }, false);
    }

    private void registerCheckNewVersionReceiver() {
        // Guarded so a second call does not register a second receiver under the same action.
        if (checkNewVersionReceiver == null) {
            checkNewVersionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver ignores the intent's contents and rereads the new-version flag
                    // from preferences each time a broadcast arrives.
                    if (MainApplication.getInstance().getPreferces().isNewVerson()) {
                        if (MainApplication.getInstance().getPreferces().isNewVerson()) {
                            ivNew = (ImageView) findViewById(R.id.iv_new);
                            ivNew.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            // Listens only on the local broadcast channel, so only broadcasts sent in this app's
            // process with this action reach it.
            IntentFilter filter = new IntentFilter("com.elvania.crm.CHECK_VERSION_NEW");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(checkNewVersionReceiver, filter);
        }
    }
}
