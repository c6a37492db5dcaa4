/*
 * Runs the device-binding verification step of login. On creation it reads the phone or email from
 * the intent's "data" extra, strips hyphens, shows a masked hint and at once asks
 * CheckoutInfoModule to send a code. The activity is the CommHttpListener for that send, so
 * onSuccess greys out the resend button and starts a 60-second countdown. The countdown is a
 * Handler re-posting ResendTimerRunnable once a second. A typed code enables confirm, which
 * submits account, code, db id, user id, device brand and device id for binding; a successful bind
 * stops the countdown.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.checkoutinfo.CheckoutInfoModule;
import com.elvania.crm.checkoutinfo.interfaces.CommHttpListener;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.customer.XClearEditText;

import java.util.HashMap;
import java.util.Map;

public class EquipmentBindActivity extends CommonActivity implements View.OnClickListener,
        CommHttpListener<Object> {
    private Handler handler;

    /**
     * Milliseconds elapsed in the current countdown. It advances in steps of 1000 from 0 and is
     * reset to 0 only by stopDisableResendTimer, which the exact comparison with 60000 in
     * ResendTimerRunnable depends on.
     */
    private long tickTime;

    /**
     * Created once and reused; its enable flag lets a tick that is already queued end without
     * re-posting itself.
     */
    private ResendTimerRunnable runnable;

    XClearEditText identifyCodeEd;

    Button btnGetIdentifyCode;

    Button sureBtn;

    TextView tipTv;

    // 手机或者邮箱
    private String userCode;

    private CheckoutInfoModule checkoutInfoModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(R.string.login_verify_name, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.equipmen_bind_title_name);
        Intent intent = getIntent();
        userCode = intent.getStringExtra("data");
        if (StringUtils.hasLength(userCode)) {
            // Hyphen separators are removed so the same plain string is used for the send request,
            // the bind request and the masked hint.
            userCode = userCode.replaceAll("-", "");//PhoneNumber
        }
        checkoutInfoModule = new CheckoutInfoModule(this);
        tipTv.setText(getTip());
        sendCode();
    }

    @Override
    protected void findView() {
        super.findView();
        identifyCodeEd = (XClearEditText) findViewById(R.id.equipment_bind_identify_code_ed);
        btnGetIdentifyCode = (Button) findViewById(R.id.equipment_bind_identify_code);
        sureBtn = (Button) findViewById(R.id.equipment_bind_sure);
        tipTv = (TextView) findViewById(R.id.equipment_bind_tip);
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnGetIdentifyCode.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        identifyCodeEd.setTextChnagedListener(new XClearEditText.EditTextChanged() {
            @Override
            public void onTextChanged(CharSequence s) {
                if (s.length() > 0) {
                    sureBtn.setEnabled(true);
                } else {
                    sureBtn.setEnabled(false);
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.equipment_bind_identify_code:
                sendCode();
                break;
            case R.id.equipment_bind_sure:
                showDialog();
                String code = identifyCodeEd.getText().toString();
                if (StringUtils.hasLength(code)) {
                    Map<String, String> param = new HashMap<>();
                    param.put("account", userCode);
                    param.put("code", code);
                    // Db id and user id are turned into strings by concatenation with an empty
                    // string; deviceType carries the build brand and deviceNum the id from
                    // HttpUtil.
                    param.put("dbid", DataUtils.getDbId() + "");
                    param.put("uid", DataUtils.getUserId() + "");
                    param.put("deviceType", Build.BRAND);
                    param.put("deviceNum", HttpUtil.getMobileDeviceId());
                    checkoutInfoModule.bindEquipmentCode(param,
                            new CheckoutInfoModule.onBindEquipmentListener() {
                                @Override
                                public void onBindEquipmentSuccess() {
                                    stopDisableResendTimer();
                                    updateTvRensendText(0);
                                }

                                @Override
                                public void onFail() {
                                    dismissDialog();
                                }
                            }, true);
                } else {
                    showToast(R.string.login_register_hint_code_identify);
                }
                break;
        }
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disables and unschedules the runnable so no pending tick updates the button after the
        // activity is gone.
        if (handler != null && runnable != null) {
            runnable.enable = false;
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    final class ResendTimerRunnable implements Runnable {
        private boolean enable;

        @Override
        public void run() {

            if (enable) {
                // At 60000 ms the countdown ends: the label drops its seconds and the timer is
                // stopped without re-posting.
                if (tickTime == 60000) {
                    updateTvRensendText(0);
                    stopDisableResendTimer();
                    return;
                } else {

                    // The label shows the remaining whole seconds: at tickTime 0 it reads 60s, at
                    // 59000 it reads 1s.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTvRensendText((60000 - tickTime) / 1000);
                        }
                    });
                }
                tickTime += 1000;
                // Re-posting itself every second is what keeps the countdown going; clearing
                // enable breaks the chain.
                handler.postDelayed(this, 1000); // 设置延迟时间，此处是1秒
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        dismissDialog();
        // A code was sent, so the resend button stays disabled until the countdown finishes;
        // onFailure re-enables it for an immediate retry.
        setGetIdentifyBtnGb(false);
        startDisableResendTimer();
    }

    @Override
    public void onFailure() {
        dismissDialog();
        setGetIdentifyBtnGb(true);
    }

    private void updateTvRensendText(long tickTime) {
        StringBuilder b = new StringBuilder(getString(R.string.resend));
        // A value of 0 or less shows only the resend label, which is how callers clear the
        // seconds.
        if (tickTime > 0) {
            b.append(tickTime).append("s");
        }
        btnGetIdentifyCode.setText(b);
    }

    private void startDisableResendTimer() {
        // The no-argument Handler binds to the Looper of the thread that first calls this method.
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable == null) {
            runnable = new ResendTimerRunnable();
        } else {
            // Removing a queued copy first keeps at most one tick chain running when the timer is
            // restarted.
            handler.removeCallbacks(runnable);
        }
        runnable.enable = true;
        setGetIdentifyBtnGb(false);
        handler.postDelayed(runnable, 0);
    }


    private void stopDisableResendTimer() {
        if (handler != null && runnable != null) {
            tickTime = 0;
            runnable.enable = false;
            setGetIdentifyBtnGb(true);
            btnGetIdentifyCode.setText(R.string.resend);
            handler.removeCallbacks(runnable);
        }
    }

    private void sendCode() {
        showDialog();
        Map<String, String> param = new HashMap<String, String>();
        param.put("userCode", userCode);
        checkoutInfoModule.sentCode(this, param);
    }

    private String getTip() {
        String tip = "";
        // An @ selects the email hint with the full address. A value longer than 10 characters
        // gets the mobile hint with the middle masked, so 12345678901 becomes 123****8901.
        // Anything else yields an empty hint.
        if (StringUtils.hasLength(userCode) && userCode.indexOf("@") != -1) {
            tip = String.format(getString(R.string.equipment_sent_email_tip), userCode);
        } else if (StringUtils.hasLength(userCode) && userCode.length() > 10) {
            // The prefix length works out to 3, so this keeps the first three characters;
            // substring(7) needs at least 7 characters, which the length check guarantees.
            String temp = userCode.substring(0, userCode.length()
                    - userCode.substring(3).length());
            temp += "****";
            temp += userCode.substring(7);
            tip = String.format(getString(R.string.equipment_sent_mobile_tip), temp);
        }
        return tip;
    }

    private void setGetIdentifyBtnGb(boolean status) {
        btnGetIdentifyCode.setEnabled(status);
        if (status) {
            btnGetIdentifyCode.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            btnGetIdentifyCode.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnGetIdentifyCode
                    .setBackgroundColor(getResources().getColor(R.color.login_btn_normal));
            btnGetIdentifyCode.setTextColor(getResources().getColor(R.color.dark_gray));
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.equipment_bind_activity;
    }
}
