/*
 * Settings screen with two switches that control whether instant-message status bar notifications
 * vibrate and ring. The switches start from the current config when the screen opens. Each toggle
 * writes the whole config back through IMManager, and the back button closes the screen.
 */
package com.elvania.crm.activity.im;

import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.widget.ShSwitchView;

/**
 * 消息通知
 */
public class SettingMsgNotificationActivity extends CommonActivity
        implements ShSwitchView.OnSwitchStateChangeListener {
    // 铃声开关
    private ShSwitchView toggleSound;
    // 震动开关
    private ShSwitchView toggleShock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.setting_item_notification);
        // The switches are used right after super.onCreate, so findView must have bound them by
        // this point.
        StatusBarNotificationConfig config = IMManager.getStatusBarNotificationConfig();
        toggleShock.setOn(config.vibrate);
        toggleSound.setOn(config.ring);
    }

    @Override
    protected void findView() {
        super.findView();
        toggleShock = (ShSwitchView) findViewById(R.id.toggle_shock);
        toggleSound = (ShSwitchView) findViewById(R.id.toggle_sound);
    }

    @Override
    protected void setListener() {
        super.setListener();
        toggleShock.setOnSwitchStateChangeListener(this);
        toggleSound.setOnSwitchStateChangeListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        goBackward();
    }

    /**
     * 返回
     */
    private void goBackward() {
        finish();
    }

    @Override
    public void onSwitchStateChange(ShSwitchView switchView, boolean isSwitchOn) {
        // Fetches the config again on every change, so the other flag keeps its stored value and
        // only the field for this switch is overwritten.
        StatusBarNotificationConfig config = IMManager.getStatusBarNotificationConfig();
        switch (switchView.getId()) {
        case R.id.toggle_shock:
            config.vibrate = isSwitchOn;
            break;
        case R.id.toggle_sound:
            config.ring = isSwitchOn;
            break;
        default:
            break;
        }
        // The config is written back even for an unknown id, in which case it is unchanged.
        IMManager.updateStatusBarNotificationConfig(config);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.im_message_notification;
    }
}
