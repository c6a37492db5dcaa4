/*
 * Offers a settings screen whose rows each wipe one kind of local data, but only after the user
 * confirms in a dialog. Every row click goes to one onClick, which builds a fresh confirm dialog,
 * sets the matching message and confirm action, and shows it; the clearing itself happens only
 * inside that confirm action. The IM and offline clears send a local broadcast afterwards. The
 * full wipe resets preferences, cache, app data and database tables, then hands off to the login
 * flow. The show-data row is made visible only for admins.
 */
package com.elvania.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.j256.ormlite.support.ConnectionSource;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.WaitDialog2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置->清除数据
 */

public class SettingClearDataActivity extends CommonActivity implements View.OnClickListener {
    private final Logger logger = LoggerFactory.getLogger(SettingClearDataActivity.class);

    /**
     * Made visible in onCreate only when the user is an admin; no other code here changes its
     * visibility.
     */
    private RelativeLayout rlCleanShowData;//清除Show数据
    private RelativeLayout rlAllData;
    private RelativeLayout rlOfflineData;
    private RelativeLayout rlCacheData;
    private RelativeLayout rlIMMessage;
    private RelativeLayout rlIMRecent;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.setting_item_clear_data);

        // Reads rlCleanShowData, so findView must already have assigned it by the time
        // super.onCreate returns.
        if (DataUtils.isAdmin()) {
            rlCleanShowData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void findView() {
        super.findView();
        rlIMRecent = (RelativeLayout) findViewById(R.id.rl_im_recent);
        rlIMMessage = (RelativeLayout) findViewById(R.id.rl_im_message);
        rlOfflineData = (RelativeLayout) findViewById(R.id.rl_offline_data);
        rlCacheData = (RelativeLayout) findViewById(R.id.rl_cache_data);
        rlAllData = (RelativeLayout) findViewById(R.id.rl_all_data);
        rlCleanShowData = findViewById(R.id.rl_clean_show_data);
    }

    @Override
    protected void setListener() {
        super.setListener();

        rlIMRecent.setOnClickListener(this);
        rlIMMessage.setOnClickListener(this);
        rlOfflineData.setOnClickListener(this);
        rlCacheData.setOnClickListener(this);
        rlAllData.setOnClickListener(this);
        // Every row shares this activity as its listener, so onClick tells them apart by view id.
        rlCleanShowData.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        goBackward();
    }


    /**
     * 后退
     **/
    private void goBackward() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // A new dialog per click means each confirm listener captures only its own dialog; an id
        // not listed below leaves the dialog built but never shown.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
        switch (v.getId()) {
            case R.id.rl_im_recent:
                confirmDialog.setMessageText(getString(R.string.setting_dialog_clear_im_recent));
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the work starts, and the local broadcast
                        // is sent only after the IM store is cleared, so receivers of this action
                        // see the emptied state.
                        confirmDialog.dismiss();
                        clearIMRecent();
                        showToast(R.string.setting_message_clear_im_recent);
                        Intent intent = new Intent("com.elvania.crm.IM_ACTION_MESSAGE_LOCAL_DELETED");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_im_message:
                confirmDialog.setMessageText(getString(R.string.setting_dialog_clear_im_message));
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        clearIMMessage();
                        showToast(R.string.setting_message_clear_im_message);
                        Intent intent = new Intent("com.elvania.crm.IM_ACTION_MESSAGE_LOCAL_DELETED");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_offline_data:
                confirmDialog.setMessageText(getString(R.string.setting_dialog_clear_offline_data));
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Clears both the app's database tables and the IM store, then notifies
                        // with the same action the IM rows use.
                        clearOfflineData();
                        Intent intent = new Intent("com.elvania.crm.IM_ACTION_MESSAGE_LOCAL_DELETED");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        showToast(R.string.setting_message_clear_offline_data);
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_cache_data:
                confirmDialog.setMessageText(getString(R.string.setting_dialog_clear_cache_data));
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Only the cache is wiped here, so no IM broadcast is sent.
                        Utils.clearCache();
                        showToast(R.string.setting_message_clear_cache_data);
                    }
                });
                confirmDialog.show();
                break;
            case R.id.rl_all_data:
                confirmDialog.setMessageText(getString(R.string.setting_dialog_clear_all_data));
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // The wait dialog is shown first and the wipe is posted 1000 ms later on
                        // this thread's looper, so the dialog can draw before the blocking work
                        // runs on the main thread.
                        final WaitDialog2 waitDialog = new WaitDialog2(SettingClearDataActivity.this);
                        waitDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Order matters: all preferences are cleared first, and the
                                // what's-new flag is written back afterwards so that it survives
                                // the wipe.
                                MainApplication.getInstance().getPreferces().clear();
                                Utils.clearCache();
                                Utils.clearAppData();
                                MainApplication.getInstance().getPreferces().putBoolean("isWhatsNewsShown", true);
                                // The database is released before a fresh instance is fetched and
                                // its tables are recreated, so later screens find an empty schema
                                // rather than missing tables; a null helper or connection source
                                // skips recreation.
                                DBHelper.releaseResource();
                                DBHelper dbHelper = DBHelper.getInstance();
                                if (dbHelper != null) {
                                    ConnectionSource cs = dbHelper.getConnectionSource();
                                    if (cs != null) {
                                        dbHelper.createTables(cs);
                                    }
                                }

                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                // The activity finishes before clearPrefercesAndforwardLogin is
                                // called with it as the context.
                                SettingClearDataActivity.this.finish();
                                MainApplication.getInstance().clearPrefercesAndforwardLogin(SettingClearDataActivity.this);
                            }
                        }, 1000);
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    /**
     * Differs from clearIMMessage only in the boolean passed to clearMsgDatabase: true here, false
     * there.
     */
    private void clearIMRecent() {
        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
    }


    private void clearIMMessage() {
        NIMClient.getService(MsgService.class).clearMsgDatabase(false);

    }

    private void clearOfflineData() {
        // Clears the local tables first, then the IM store with the same flag as clearIMRecent.
        DBHelper.getInstance().clearTables();
        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_clear_data;
    }
}
