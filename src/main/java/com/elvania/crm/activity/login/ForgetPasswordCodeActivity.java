/*
 * Second step of password recovery: shows which email or phone the code went to, takes the code
 * typed by the user or filled in from an incoming SMS, checks it with the server and on success
 * opens ForgetPasswordResetActivity with the account and code. A 120-second countdown keeps the
 * resend link disabled; a Handler reposts ResendTimerRunnable every second to drive it. Resending
 * clears the field, restarts the countdown and asks the server for a new code. Both requests are
 * kept in fields so onStop can cancel them, and onDestroy stops the timer and unregisters the SMS
 * receiver.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.SpanUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 输入验证码界面
 */
public class ForgetPasswordCodeActivity extends CommonActivity implements View.OnClickListener,
        SMSReceiver.OnReceiverIdentifyCodeListener {
    /** 上一界面传的 类型：email、mobile */
    private String type;

    /**
     * Email or phone from the previous screen. A leading '+' is removed in place the first time
     * the code is checked, so later resends and the reset screen get the stripped value.
     */
    private String account;

    /** 失效计时器 */
    private ResendTimerRunnable runnable;

    /**
     * Created on the first timer start, which runs from onCreate on the main thread; it posts
     * every countdown tick.
     */
    private Handler handler;

    /** 失效计时单位 */
    private long tickTime;

    /**
     * Created once with this activity as its listener; registered in onCreate and unregistered in
     * onDestroy.
     */
    private SMSReceiver identifyMsgReceiver;

    private TextView tvMsg;

    private EditText etText;

    private ImageView ivClear;

    private TextView tvResend;

    private Button btnNextStep;

    /**
     * Pending code check, kept so onStop can cancel it.
     */
    private RequestResult<String> validateCodeRequestResult;

    /**
     * Pending resend request; an older one is cancelled before each new resend.
     */
    private RequestResult<String> codeRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SMS codes are only accepted between this registration and the unregister call in
        // onDestroy.
        registerIdentifyMsgReceiver();

        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.fp_reset_password);

        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Either request is null until the user first submits or resends.
        if (validateCodeRequestResult != null) {
            validateCodeRequestResult.cancle();
        }

        if (codeRequestResult != null) {
            codeRequestResult.cancle();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes queued ticks so the Handler stops reposting the runnable once the activity is
        // gone.
        stopDisableResendTimer();
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void findView() {
        super.findView();

        tvMsg = (TextView) findViewById(R.id.tv_msg);
        etText = (EditText) findViewById(R.id.et_text);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvResend = (TextView) findViewById(R.id.tv_resend);
        btnNextStep = (Button) findViewById(R.id.btn_next_step);
    }

    @Override
    protected void setListener() {
        super.setListener();

        ivClear.setOnClickListener(this);
        tvResend.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);
        etText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes true even when the change comes from setText (clear button, SMS fill), so
                // the clear icon shows whenever text is present.
                displayOperationTag(true);
            }
        });
        etText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the caret after the existing text when the field gains focus.
                    etText.setSelection(etText.getText().length());
                }
                displayOperationTag(hasFocus);
            }
        });
    }

    /**
     * topbar left click listener
     */
    @Override
    protected void onTvLeftClick() {
        finish();
    }

    private void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        account = intent.getStringExtra("account");
        setIvMsgText(type, account);

        // Starts the countdown at once, because the previous screen has just requested a code.
        startDisableResendTimer();
    }

    /**
     * 验证码已发送到&&
     */
    private void setIvMsgText(String type, String account) {
        String text = null;
        // The type picks the message template. The account is formatted into it and then found
        // again so it can be coloured.
        if ("email".equals(type)) {
            text = String.format(getString(R.string.fp_fill_in_code_msg_email), account);
        } else if ("mobile".equals(type)) {
            text = String.format(getString(R.string.fp_fill_in_code_msg_mobile), account);
        }

        // The coloured span covers exactly the account. Example: an 11-character account found at
        // index 5 gives the range 5 to 16.
        int start = text.indexOf(account);
        int end = start + account.length();
        int color = getResources().getColor(R.color.dialog_bg_pressed);
        tvMsg.setText(SpanUtil.setTextColor(text, start, end, color));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_next_step:
                invalidateAuthCode();
                break;
            case R.id.iv_clear:
                // Clearing fires afterTextChanged, which hides the clear icon and disables the
                // next button.
                etText.setText(null);
                break;
            case R.id.tv_resend:
                doResend();
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void invalidateAuthCode() {
        // Blank or whitespace-only input sends nothing.
        final String authCode = etText.getText().toString().trim();
        if (StringUtils.hasLength(authCode)) {
            showDialog();

            // Strips a leading '+' before sending. The field itself is overwritten, and the
            // success callback reads that field.
            if (account.startsWith("+")) {
                account = account.substring(1);
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", account);
            params.put("code", authCode);

            // The dialog opened above is dismissed on all three outcomes. Only success moves on;
            // errors just close the dialog and leave the code in place.
            validateCodeRequestResult = HttpRequestProxy.getInstance().request(
                    new TypeToken<Result<String>>() {
                    }.getType(), R.string.action_validate_code, params,
                    new SubRequestCallback<String>() {

                        @Override
                        public void success(String t) {
                            try {
                                dismissDialog();

                                forwardResetPassword(account, authCode);
                            } catch (Exception e) {
                                logger.error(Utils.getStackTrace(e));
                            }
                        }

                        @Override
                        public void responseError(int errorCode, String errorMsg) {
                            dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            dismissDialog();
                        }
                    }, true);
        }
    }

    /**
     * The clear icon shows only when the trimmed text is non-empty and the field is focused; the
     * next button depends on the text alone. Example: '  ' trims to empty, so the icon hides and
     * the button is disabled.
     */
    private void displayOperationTag(boolean focus) {
        String text = etText.getText().toString().trim();
        if (StringUtils.hasLength(text)) {
            if (focus) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
        } else {
            ivClear.setVisibility(View.GONE);
        }

        btnNextStep.setEnabled(text.length() > 0);
    }

    private void forwardResetPassword(String account, String authCode) {
        Intent intent = new Intent(this, ForgetPasswordResetActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("code", authCode);
        startActivity(intent);
    }

    private void doResend() {
        // Empties the field, which also disables the next button until the new code is entered.
        etText.setText(null);

        // The link can only be clicked after the previous countdown ended, and that reset tickTime
        // to 0, so this starts a fresh 120-second run.
        startDisableResendTimer();

        getIdentifyCode();
    }

    private void getIdentifyCode() {
        if (StringUtils.hasLength(account)) {
            showDialog();
            // Cancels any earlier resend, so only the latest request is tracked in
            // codeRequestResult.
            if (codeRequestResult != null) {
                codeRequestResult.cancle();
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", account);

            codeRequestResult = HttpRequestProxy.getInstance().request(
                    new TypeToken<Result<String>>() {
                    }.getType(), R.string.action_validate_account, params,
                    new SubRequestCallback<String>() {

                        @Override
                        public void success(String t) {
                            try {
                                dismissDialog();

                                // Shows the text the server returned as a toast.
                                Utils.showToast(t);
                            } catch (Exception e) {
                                logger.error(Utils.getStackTrace(e));
                            }
                        }

                        @Override
                        public void responseError(int errorCode, String errorMsg) {
                            dismissDialog();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            dismissDialog();
                        }
                    }, true);
        }
    }

    /**
     * While tick > 0, builds the resend label plus a two-digit count in the muted colour; at 0,
     * builds the bare label in the highlight colour. Example: tick 9 gives label(09) and tick 45
     * gives label(45).
     */
    private void updateTvRensendText(long tick) {
        StringBuilder builder = new StringBuilder(getString(R.string.resend));
        int color = getResources().getColor(R.color.blue_highlight);
        if (tick > 0) {
            if (tick < 10) {
                builder.append("(0");
            } else {
                builder.append("(");
            }

            builder.append(tick);
            builder.append(")");

            color = getResources().getColor(R.color.list_item_two);
        }
        tvResend.setText(builder);
        tvResend.setTextColor(color);
    }

    private void startDisableResendTimer() {
        if (handler == null) {
            handler = new Handler();
        }

        if (runnable == null) {
            runnable = new ResendTimerRunnable();
        }
        // Re-arms the runnable, which stopDisableResendTimer disables, and locks the link until
        // the countdown ends.
        runnable.enable = true;
        tvResend.setEnabled(false);

        // A zero delay runs the first tick at once, so the full count shows immediately.
        handler.postDelayed(runnable, 0);
    }

    private void stopDisableResendTimer() {
        if (handler != null && runnable != null) {
            // Resets elapsed time so the next start counts down from 120 again, then drops any
            // queued tick.
            tickTime = 0;
            runnable.enable = false;
            tvResend.setEnabled(true);
            handler.removeCallbacks(runnable);
        }
    }

    private void registerIdentifyMsgReceiver() {
        if (identifyMsgReceiver == null) {
            identifyMsgReceiver = new SMSReceiver(this);
        }
        // Listens for the platform's incoming-SMS broadcast. SMSReceiver reports codes back
        // through onReceiveCode.
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(identifyMsgReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        if (identifyMsgReceiver != null) {
            unregisterReceiver(identifyMsgReceiver);
        }
    }

    @Override
    public void onReceiveCode(String code) {
        if (etText != null) {
            // Filling the field triggers the text watcher and enables the next button.
            // Verification still needs a tap.
            etText.setText(code);
        }
    }

    /**
     * Runs once per second. tickTime counts elapsed milliseconds and the label shows 120 -
     * tickTime/1000 seconds left; when tickTime reaches 120000 the label resets and the timer
     * stops instead of reposting.
     */
    final class ResendTimerRunnable implements Runnable {
        /**
         * Cleared by stopDisableResendTimer, so a tick that still runs after that does nothing.
         */
        private boolean enable;

        @Override
        public void run() {
            if (enable) {
                // Exact equality works because tickTime only moves in steps of 1000 from 0. Trace:
                // the first run shows 120, the run at 119000 shows 1, and the run at 120000 ends
                // the countdown.
                if (tickTime == 120000) {
                    updateTvRensendText(0);
                    stopDisableResendTimer();
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTvRensendText(120 - tickTime / 1000);
                        }
                    });
                }

                // Advances after the display update, then schedules the next tick one second
                // later.
                tickTime += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.forget_password_code;
    }
}
