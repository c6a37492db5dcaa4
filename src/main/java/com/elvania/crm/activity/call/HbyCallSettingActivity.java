/*
 * Settings screen with two switches: one turns the call feature on or off, the other turns syncing
 * of this device's call history on or off. On creation the call switch is read from the server and
 * cached in preferences under "isSettingCall", and the sync switch comes from the cached
 * SyncDataSwitch or from a remote request. When the user flips either switch, the new state is
 * sent to the server. On success the cached preference is updated, and on failure the switch is
 * set back to its previous position.
 */
package com.elvania.crm.activity.call;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.call.BizCall;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.SyncDataService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.widget.ShSwitchView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class HbyCallSettingActivity extends CommonActivity implements ShSwitchView.OnSwitchStateChangeListener {
    /**
     * Value shown and cached when the server gives no call setting or the query fails.
     */
    public static final boolean TOGGLE_CALL_DEFAULT = false;
    /**
     * Values sent as on_off when saving the call switch: 1 for on, 0 for off.
     */
    public static final int PREF_TOGGLE_CALL_ON = 1;
    public static final int PREF_TOGGLE_CALL_OFF = 0;
    public static final boolean TOGGLE_CALL_ON = true;
    public static final boolean TOGGLE_CALL_OFF = false;
    private ShSwitchView toggleCall;
    private ShSwitchView toggleCallSyncDeviceData;
    private PrefercesService preferces;
    /**
     * Preference key for the call switch, set in onCreate before any request can write to it.
     */
    private String key;
    private TextView tvTips;

    private String moduleName;
    /**
     * Cached sync state. It stays null if neither the cache nor the remote request supplied one.
     */
    private SyncDataSwitch syncDataSwitch;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTvLeft(0, R.mipmap.common_back);
        int topBarTitle = getIntent().getIntExtra("topBar", 0);
        if (topBarTitle != 0) {
            getTopbarTitle().setText(topBarTitle);
        }
        preferces = MainApplication.getInstance().getPreferces();
        key = "isSettingCall";
        tvTips.setText(R.string.setting_item_call);
        queryCallSettingData(); //查询开关配置状态，是否启用通话
        // A cached sync switch sets the toggle directly. Otherwise it is fetched, cached and shown
        // once it comes.
        syncDataSwitch = preferces.getSyncDataSwitch();
        if (syncDataSwitch != null) {
            toggleCallSyncDeviceData.setOn(syncDataSwitch.isEnabled());
        } else {
            SyncDataService.requestRemoteSwitch(this, new SubRequestCallback<SyncDataSwitch>() {
                @Override
                public void success(SyncDataSwitch switchOpen) {
                    syncDataSwitch = switchOpen;
                    if (switchOpen != null) {
                        preferces.setSyncDataSwitch(switchOpen);
                        toggleCallSyncDeviceData.setOn(switchOpen.isEnabled());
                    }
                }

                @Override
                public void responseError(int errorCode, String message) {
                }

                @Override
                public void serverFailure(RetrofitError error) {
                }
            });
        }
    }

    @Override
    protected void findView() {
        super.findView();
        toggleCall = (ShSwitchView) findViewById(R.id.toggle_call);
        toggleCallSyncDeviceData = (ShSwitchView) findViewById(R.id
                .toggle_hby_sync_device_call_history);
        tvTips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void setListener() {
        super.setListener();
        toggleCall.setOnSwitchStateChangeListener(this);
        toggleCallSyncDeviceData.setOnSwitchStateChangeListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        goBackward();
    }

    private void queryCallSettingData() {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("Biz_type", "biz_call");
        // The anonymous TypeToken subclass keeps the full generic type Result<BizCall> at runtime,
        // which Gson needs to parse the answer.
        Type cloudSwitchBeanType = new TypeToken<Result<BizCall>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(cloudSwitchBeanType, R.string
                .action_user_setting_switch_query, parames, new SubRequestCallback<BizCall>() {

            @Override
            public void success(BizCall cloudSwitchBean) {
                if (cloudSwitchBean != null) {
                    // Cached as String.valueOf of the boolean, so the stored value is "true" or
                    // "false".
                    preferces.put(key, String.valueOf(cloudSwitchBean.isOn_off()));
                    toggleCall.setOn(cloudSwitchBean.isOn_off());
                } else {
                    preferces.put(key, String.valueOf(TOGGLE_CALL_DEFAULT));
                    toggleCall.setOn(TOGGLE_CALL_DEFAULT);
                }
            }

            @Override
            public void responseError(int errorCode, String message) {
                // On failure the toggle falls back to off.
                preferces.put(key, String.valueOf(TOGGLE_CALL_DEFAULT));
                toggleCall.setOn(TOGGLE_CALL_DEFAULT);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                preferces.put(key, String.valueOf(TOGGLE_CALL_DEFAULT));
                toggleCall.setOn(TOGGLE_CALL_DEFAULT);
            }
        }, false);
    }

    private void saveCallSettingData(final boolean isOn) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("Biz_type", "biz_call");
        // For example, isOn true gives "1". The same string is cached only after the save
        // succeeds.
        final String onff = isOn ? String.valueOf(PREF_TOGGLE_CALL_ON) : String.valueOf(PREF_TOGGLE_CALL_OFF);
        parames.put("on_off", onff);
        Type cloudSwitchBeanType = new TypeToken<Result<BizCall>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(cloudSwitchBeanType, R.string
                .action_user_setting_switch_save, parames, new SubRequestCallback<BizCall>() {

            @Override
            public void success(BizCall cloudSwitchBean) {
                // The preference changes only on success; after a failure the toggle returns to its
                // previous position.
                preferces.put(key, onff);
            }

            @Override
            public void responseError(int errorCode, String message) {
                // On a refused or failed save the switch is set back to the opposite of what the
                // user chose.
                toggleCall.setOn(!isOn);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                toggleCall.setOn(!isOn);
            }
        }, true);
    }

    private void goBackward() {
        finish();
    }

    @Override
    public void onSwitchStateChange(ShSwitchView switchView, boolean isOpen) {
        // Both switches share this one listener, and the view id decides which request is sent.
        switch (switchView.getId()) {
            case R.id.toggle_call:
                // setOn tells no listener, so every change here is the user's and is saved.
                saveCallSettingData(isOpen);
                break;
            case R.id.toggle_hby_sync_device_call_history:
                goToSyncDeviceData(isOpen);
                break;
            default:
                break;
        }
    }

    private void goToSyncDeviceData(final boolean isEnabled) {
        // The device id identifies which device's call-history sync is being switched.
        final String deviceId = PhoneUtils.getDeviceId();
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("deviceID", deviceId);
        parames.put("enabled", isEnabled ? "1" : "0");
        HttpRequestProxy.getInstance().request(Object.class, R.string
                .action_call_set_sync_enable, parames, new SubRequestCallback<Object>() {

            @Override
            public void success(Object o) {
                // If the sync state was never loaded, the server is still updated, but nothing is
                // cached locally.
                if (syncDataSwitch != null) {
                    syncDataSwitch.setEnabled(isEnabled);
                    preferces.setSyncDataSwitch(syncDataSwitch);
                }
            }

            @Override
            public void responseError(int errorCode, String message) {
                // If the server refuses or the request fails, the sync switch returns to its
                // previous position.
                toggleCallSyncDeviceData.setOn(!isEnabled);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                toggleCallSyncDeviceData.setOn(!isEnabled);
            }
        }, false);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.mail_setting;
    }
}
