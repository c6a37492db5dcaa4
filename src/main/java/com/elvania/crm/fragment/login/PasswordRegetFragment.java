/*
 * Runs the password recovery step: the user types a phone number or email, a 4-character image
 * code and a 6-character SMS code, and the fragment checks them with the server in a fixed order.
 * Tapping resend sends the image code first; only if smsCodeRequestCallback reports success does
 * it start a 60-second countdown on the resend label and request the SMS code through
 * getIdentifyCode. Next step sends account and SMS code for validation and, on success,
 * forwardResetPassword moves the host PreLoginActivity's pager to the reset page with both values
 * in a Bundle. Every text watcher and focus listener funnels into displayOperationTag, which
 * recomputes the clear icon and both buttons from the shared field state. onActivityCreated must
 * run before clicks or callbacks that use activity; pending requests are cancelled in onStop, and
 * the timer and SMS receiver are released in onDestroy.
 */
package com.elvania.crm.fragment.login;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.login.LoginViewPagerAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.SuccessBean;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.LoginViewPager;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class PasswordRegetFragment extends BaseLoginFragment implements View.OnClickListener,
        SMSReceiver.OnReceiverIdentifyCodeListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private View rootLayout;

    private EditText etTextAccount;
    private ImageView ivClearAccount;
    private ImageView ivImageCode;
    private EditText editTextImageCode;
    private EditText etTextCode;

    private TextView tvResendCode;
    /**
     * Milliseconds elapsed in the current countdown; ResendTimerRunnable adds 1000 per tick and
     * stopDisableResendTimer resets it to 0.
     */
    private long tickTime;
    /**
     * Created on the first countdown and reused afterwards; its enable flag also tells
     * displayOperationTag whether a countdown is running.
     */
    private ResendTimerRunnable runnable;
    /**
     * Created on first use, bound to the looper of the thread that first starts the countdown, and
     * reused for every tick.
     */
    private Handler handler;

    private Button btnNextStep;

    private SMSReceiver identifyMsgReceiver;

    /**
     * Request handles are kept so a repeated request or onStop can cancel the one still pending.
     */
    private RequestResult<String> validateCodeRequestResult;
    private RequestResult<String> codeRequestResult;
    private RequestResult<SuccessBean> imageIdentifyCodeRequestResult;

    private LoginViewPagerAdapter adapter;
    private PreLoginActivity activity;
    private LoginViewPager viewPager;
    /**
     * Last normalized account text: set by refreshData, rewritten by every getMobileText call, and
     * stripped of a leading + in invalidateAuthCode.
     */
    private String account;

    private NumberTextWatcher textWatcher;

    @Override
    public void refreshData(Bundle bundle) {
        // Before onCreateView has run etTextAccount is null, and then neither account nor the
        // field is changed.
        if (bundle != null && etTextAccount != null) {
            account = bundle.getString("account");
            etTextAccount.setText(account);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_reget_password, container, false);
        findView(view);
        // Must follow findView, which assigns etTextAccount, and precede setListener, which
        // attaches this watcher to it.
        textWatcher = new NumberTextWatcher(etTextAccount, true);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a PreLoginActivity or the cast throws; the request callbacks and
        // forwardResetPassword rely on activity and viewPager set here.
        activity = (PreLoginActivity) getActivity();
        adapter = activity.getAdapter();
        viewPager = (LoginViewPager) activity.findViewById(R.id.view_pager_login);

        // The receiver stays registered with the activity until onDestroy calls
        // unRegisterReceiver.
        registerIdentifyMsgReceiver();
    }

    protected void findView(View view) {
        rootLayout = view.findViewById(R.id.root_view_pwd_reget);
        etTextAccount = (EditText) view.findViewById(R.id.et_text);
        // Applies an account assigned earlier; on first creation account is null and the field is
        // left empty.
        etTextAccount.setText(account);
        ivClearAccount = (ImageView) view.findViewById(R.id.iv_clear);

        editTextImageCode = (EditText) view.findViewById(R.id.et_login_pwd_reget_image_code);
        ivImageCode = (ImageView) view.findViewById(R.id.iv_login_pwd_reget_image_code);

        etTextCode = (EditText) view.findViewById(R.id.et_text_sms_code);
        tvResendCode = (TextView) view.findViewById(R.id.btn_get_identify_code);

        btnNextStep = (Button) view.findViewById(R.id.btn_next_step);
    }

    protected void setListener() {
        // The root layout takes clicks so tapping outside the inputs can hide the keyboard and
        // clear focus.
        rootLayout.setOnClickListener(this);

        ivClearAccount.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);

        // Plain text input so both an email address and a phone number can be typed.
        etTextAccount.setInputType(InputType.TYPE_CLASS_TEXT);
        etTextAccount.addTextChangedListener(textWatcher);
        etTextAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused the watcher stops the inherited number formatting and the field is
                // rewritten to the bare value; on focus loss formatting resumes and the same
                // rewrite lets it format the text again.
                textWatcher.setNormal(hasFocus);
                etTextAccount.setText(getMobileText());
                if (hasFocus) {
                    // setText moves the cursor to the start, so it is put back at the end for
                    // editing.
                    etTextAccount.setSelection(etTextAccount.getText().length());
                }
                displayOperationTag(v, hasFocus);
            }
        });

        editTextImageCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes true, but since v is not etTextAccount the clear icon is hidden; only the
                // button states matter here.
                displayOperationTag(editTextImageCode, true);

            }
        });
        editTextImageCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editTextImageCode.setSelection(editTextImageCode.getText().length());
                }
                displayOperationTag(v, hasFocus);
            }
        });
        ivImageCode.setOnClickListener(this);
        tvResendCode.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);

        etTextCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                displayOperationTag(etTextCode, true);
            }
        });
        etTextCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etTextCode.setSelection(etTextCode.getText().length());
                }
                displayOperationTag(v, hasFocus);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.root_view_pwd_reget:
            // Moving focus to the root fires the fields' focus listeners with hasFocus false,
            // which hides the clear icon and reformats the account.
            ViewHelper.retractKeyboard(activity);
            resetViewState();
            break;
        case R.id.iv_login_pwd_reget_image_code:
            loadImagCode();
            break;
        case R.id.btn_get_identify_code:
            // The SMS code is requested only after the server accepts the image code;
            // smsCodeRequestCallback continues from there.
            checkImageIdentifyCode(smsCodeRequestCallback);
            break;
        case R.id.iv_clear:
            // Clearing fires the watcher, which then hides the clear icon and disables resend and
            // next step because the account is no longer valid.
            etTextAccount.setText(null);
            break;
        case R.id.btn_next_step:
            invalidateAuthCode();
            break;
        default:
            break;
        }
    }

    private void resetViewState() {
        ivClearAccount.setVisibility(View.GONE);
        rootLayout.requestFocus();
    }

    /**
     * 校验手机号或者邮箱是否合法
     */
    private String checkIsPhoneOrEmail(String info) {
        // Mobile is tested first, so text passing both checks counts as mobile; callers here only
        // compare the result with null.
        if (StringUtils.checkMobile(info)) {
            return "mobile";
        } else if (StringUtils.checkEmail(info)) {
            return "email";
        } else {
            return null;
        }
    }

    private String getMobileText() {
        if (this.etTextAccount != null) {
            Editable text = this.etTextAccount.getText();
            if (text != null) {
                // Removes spaces and dashes, e.g. "138 1234-5678" becomes "13812345678"; when the
                // field is missing the previous account is returned unchanged.
                this.account = text.toString().replaceAll(" ", "").replaceAll("\\-", "");
            }
        }
        return this.account;
    }

    /**
     * Called from every watcher and focus listener. The clear icon shows only for a non-empty
     * account with hasFocus true for the account field. Resend needs a valid account, a
     * 4-character image code and no running countdown. Next step needs a valid account, the
     * image code and a 6-character SMS code.
     */
    private void displayOperationTag(View v, boolean hasFocus) {
        logger.debug("displayOperationTag: ");
        // 判断账号是否为空，如果为空则隐藏清除按钮；如果不为空，输入框在获得焦点时才显示清除按钮，否则隐藏清除按钮

        if (StringUtils.hasLength(getMobileText())) {
            if (hasFocus && v == etTextAccount) {
                ivClearAccount.setVisibility(View.VISIBLE);
            } else {
                ivClearAccount.setVisibility(View.GONE);
            }
        } else {
            ivClearAccount.setVisibility(View.GONE);
        }

        // 判断重发验证码按钮是否可点击
        tvResendCode.setEnabled(validateAccount() && validateImageCode() && !(runnable != null && runnable.enable));

        btnNextStep.setEnabled(validateAccount() && validateImageCode() && validateSmsCode());
    }

    /**
     * 校验账号是否可用
     */
    private boolean validateAccount() {
        String text = getMobileText();
        String type = checkIsPhoneOrEmail(text);
        if (type != null) {
            return true;
        }
        return false;
    }

    private boolean validateImageCode() {
        String text = editTextImageCode.getText().toString();
        // Only the length is tested locally, e.g. "a7K2" passes and "a7K" fails; the server
        // decides whether the code is right.
        return StringUtils.hasLength(text) && text.length() == 4;
    }

    private boolean validateSmsCode() {
        String text = etTextCode.getText().toString();
        // Exactly 6 characters are required before next step can be enabled.
        return StringUtils.hasLength(text) && text.length() == 6;
    }

    private void checkImageIdentifyCode(SubRequestCallback<SuccessBean> callback) {
        String code = editTextImageCode.getText().toString();
        // Same 4-character rule as validateImageCode; otherwise no request is sent and a toast
        // tells an empty code apart from a wrong length.
        if (StringUtils.hasLength(code) && code.length() == 4) {
            Utils.showDialog(activity);
            // A previous check still pending is cancelled and its handle replaced before the new
            // request is built.
            if (imageIdentifyCodeRequestResult != null) {
                imageIdentifyCodeRequestResult.cancle();
                imageIdentifyCodeRequestResult = null;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("vCode", code);
            imageIdentifyCodeRequestResult = HttpRequestProxy
                    .getInstance()
                    .request(
                            SuccessBean.class,
                            R.string.action_check_image_code,
                            params,
                            callback,
                            true);
        } else if (!StringUtils.hasLength(code)) {
            Utils.showToast(R.string.register_phone_image_code_null);
        } else {
            Utils.showToast(R.string.register_phone_image_code_error);
        }
    }

    public void loadImagCode() {
        // Clearing the old answer fires the watcher, which disables both buttons until a new
        // 4-character code is typed.
        editTextImageCode.setText(null);
        File file = null;
        File fileDir = new File(activity.getCacheDir()
                + "/" + getString(R.string.app_name_en) + "/cache");

        // If the directory already exists, or mkdirs fails, the null check below still builds the
        // timestamped file in fileDir.
        if (!fileDir.exists()) {
            boolean mkdirsSuc = fileDir.mkdirs();
            if (mkdirsSuc) {
                String fileName = "code_" + System.currentTimeMillis() + ".jpg";
                file = new File(fileDir, fileName);
            }

        }
        if (file == null) {
            String fileName = "code_" + System.currentTimeMillis() + ".jpg";
            file = new File(fileDir, fileName);
        }
        HttpRequestProxy.getInstance().download(R.string.action_get_image_code, null, file, null, new SubRequestCallback<File>() {

            @Override
            public void responseError(int code, String msg) {

            }

            @Override
            public void serverFailure(RetrofitError error) {

            }

            @Override
            public void success(File file) {
                // The bitmap is decoded into memory before the file is deleted, so each downloaded
                // image is removed once shown; on error the previous image stays in place.
                if (file != null && file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                    ivImageCode.setImageBitmap(bitmap);
                }
            }
        }, false);
    }

    /**
     * Continues the resend click: on acceptance the countdown starts before the SMS request, so
     * resend is already disabled while it runs; a rejection or failure fetches a new image code,
     * stops the countdown and restores the plain resend label.
     */
    private SubRequestCallback<SuccessBean> smsCodeRequestCallback = new SubRequestCallback<SuccessBean>() {

        @Override
        public void success(SuccessBean success) {
            // Closes the progress dialog opened in checkImageIdentifyCode on every outcome.
            Utils.dismissDialog();
            if (success != null && success.isSuccess()) {// 继续
                startDisableResendTimer();
                getIdentifyCode();
            } else {// 结束
                loadImagCode();
                stopDisableResendTimer();
                updateTvRensendText(0);
            }
        }

        @Override
        public void responseError(int code, String msg) {
            Utils.dismissDialog();
            loadImagCode();
            stopDisableResendTimer();
            updateTvRensendText(0);
        }

        @Override
        public void serverFailure(RetrofitError error) {
            Utils.dismissDialog();
            loadImagCode();
            stopDisableResendTimer();
            updateTvRensendText(0);
        }
    };

    /**
     * 校验短信验证码，通过后进入重置密码页
     */
    private void invalidateAuthCode() {
        // Only a non-empty code is required here; the 6-character rule is enforced by enabling
        // next step in displayOperationTag.
        final String authCode = etTextCode.getText().toString().trim();

        if (StringUtils.hasLength(authCode)) {
            Utils.showDialog(activity);
            this.account = getMobileText();
            // A leading + is dropped, e.g. "+8613812345678" is sent as "8613812345678", and
            // account keeps this form for the reset page.
            if (this.account.startsWith("+")) {
                this.account = this.account.substring(1);
            }
            Type type = new TypeToken<Result<String>>() {
            }.getType();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", account);
            params.put("code", authCode);
            validateCodeRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_validate_code, params, new SubRequestCallback<String>() {

                @Override
                public void success(String data) {
                    try {
                        Utils.dismissDialog();
                        // account here is the fragment field, read when success runs rather than
                        // when the request was made.
                        forwardResetPassword(account, authCode);
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    }
                }

                @Override
                public void responseError(int code, String msg) {
                    Utils.dismissDialog();
                    // A rejected code forces a fresh image code, whose cleared field also disables
                    // next step again.
                    loadImagCode();
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    Utils.dismissDialog();
                    loadImagCode();
                }
            }, true);
        }
    }

    /**
     * Passes account and code to item 5 through setOperatItem, shows pager item 3 and pushes the
     * now current index onto the activity's pager index stack.
     */
    private void forwardResetPassword(String account, String authCode) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("code", authCode);
        activity.setOperatItem(5, bundle);
        activity.setmLoginPagerAction(true);
        activity.setViewPagerDIFHeight(0.63f, 0.63f, true);
        activity.swpFragmentIndex(3, 5);
        viewPager.setCurrentItem(3);
        activity.getPagerIndexStack().push(viewPager.getCurrentItem());
    }

    private void doResend() {
        startDisableResendTimer();
        getIdentifyCode();
    }

    /**
     * Sends the account with spaces and dashes removed but, unlike invalidateAuthCode, keeps any
     * leading +.
     */
    private void getIdentifyCode() {
        account = getMobileText();
        if (StringUtils.hasLength(account)) {
            Utils.showDialog(activity);
            if (this.codeRequestResult != null) {
                // The previous request is cancelled before its handle is replaced by the new one.
                this.codeRequestResult.cancle();
            }
            Type type = new TypeToken<Result<String>>() {
            }.getType();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", account);
            this.codeRequestResult = HttpRequestProxy.getInstance().request(type,
                    R.string.action_validate_account, params, new SubRequestCallback<String>() {

                        @Override
                        public void success(String message) {
                            try {
                                Utils.dismissDialog();
                                // The server's message is shown in a centred dialog with an empty
                                // cancel label and a confirm button that just closes it.
                                final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                                confirmDialog.setCenter(true);
                                confirmDialog.setmConfirmText(activity.getResources().getString(
                                        R.string.login_i_know));
                                confirmDialog.setMessageText(message);
                                confirmDialog.setmCancelText("");
                                confirmDialog.setShowConfirm(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                });
                                confirmDialog.show();
                            } catch (Exception e) {
                                logger.error(Utils.getStackTrace(e));
                            }
                        }

                        @Override
                        public void responseError(int code, String msg) {
                            Utils.dismissDialog();
                            // On failure the countdown stops and the label returns to the plain
                            // resend text so the user can ask again.
                            stopDisableResendTimer();
                            updateTvRensendText(0);
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            Utils.dismissDialog();
                            stopDisableResendTimer();
                            updateTvRensendText(0);
                        }

                    }, true);
        }
    }

    /**
     * A positive value appends seconds in grey, e.g. 45 gives the resend text followed by "45s"; 0
     * or less shows just the resend text in the highlight blue.
     */
    private void updateTvRensendText(long remaind) {
        logger.debug("hemf updateTvRensendText()");
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.resend));
        int color = getResources().getColor(R.color.blue_highlight);
        if (remaind > 0) {
            stringBuilder.append(remaind);
            stringBuilder.append("s");
            color = getResources().getColor(R.color.list_item_two);
        }
        tvResendCode.setTextColor(color);
        tvResendCode.setText(stringBuilder);

    }

    /**
     * Reuses one runnable; tickTime continues from its current value, which stopDisableResendTimer
     * sets back to 0.
     */
    private void startDisableResendTimer() {
        logger.debug("hemf startDisableResendTimer()");

        if (handler == null) {
            handler = new Handler();
        }

        if (runnable == null) {
            runnable = new ResendTimerRunnable();
        }

        runnable.enable = true;
        tvResendCode.setEnabled(false);
        // A zero delay runs the first tick on the handler's next pass, showing 60s right away.
        handler.postDelayed(runnable, 0);
    }

    private void stopDisableResendTimer() {
        logger.debug("hemf stopDisableResendTimer()");
        // Does nothing before the first countdown, while handler and runnable are still null, e.g.
        // when onDestroy runs and no countdown was ever started.
        if (handler != null && runnable != null) {

            tickTime = 0;
            runnable.enable = false;
            tvResendCode.setEnabled(true);
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Ticks once a second: at tickTime 0 the label shows 60s, after 1000 ms 59s, and when tickTime
     * reaches 60000 the label resets and the timer stops; the exact comparison holds because
     * tickTime moves from 0 in steps of 1000.
     */
    final class ResendTimerRunnable implements Runnable {
        private boolean enable;

        @Override
        public void run() {
            if (enable) {
                if (tickTime == 60 * 1000) {
                    updateTvRensendText(0);
                    stopDisableResendTimer();
                    return;
                } else {
                    // runOnUiThread runs the update at once when called on the UI thread and posts
                    // it otherwise.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateTvRensendText(60 - tickTime / 1000);
                        }

                    });

                }
                tickTime += 1000;
                // Reschedules itself; the chain ends when enable turns false or removeCallbacks
                // drops the pending post.
                handler.postDelayed(this, 1000);
            }
        }
    }

    private void registerIdentifyMsgReceiver() {
        if (identifyMsgReceiver == null) {
            identifyMsgReceiver = new SMSReceiver(this);
        }
        // Listens for the platform's incoming-SMS broadcast; SMSReceiver gets this fragment as its
        // listener, and onReceiveCode fills the SMS field.
        IntentFilter mFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        activity.registerReceiver(identifyMsgReceiver, mFilter);
    }

    private void unRegisterReceiver() {
        if (identifyMsgReceiver != null) {
            activity.unregisterReceiver(identifyMsgReceiver);
        }
    }

    @Override
    public void onReceiveCode(String code) {
        if (etTextCode != null) {
            // Setting the text fires the SMS watcher, so a 6-character code can enable next step
            // without typing.
            etTextCode.setText(code);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending requests are cancelled when the fragment stops so their callbacks do not act on
        // a hidden screen.
        if (validateCodeRequestResult != null) {
            validateCodeRequestResult.cancle();
        }
        if (this.codeRequestResult != null) {
            this.codeRequestResult.cancle();
            this.codeRequestResult = null;
        }
        if (this.imageIdentifyCodeRequestResult != null) {
            this.imageIdentifyCodeRequestResult.cancle();
            this.imageIdentifyCodeRequestResult = null;
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed before the receiver is unregistered and the fragment is
        // destroyed.
        stopDisableResendTimer();
        unRegisterReceiver();
        super.onDestroy();
    }

    /**
     * Runs the inherited onTextChanged handling only while isNormal is false, that is while the
     * account field lacks focus; beforeTextChanged does nothing and afterTextChanged refreshes the
     * button state instead.
     */
    class NumberTextWatcher extends PhoneNumberTextWatcher {
        private boolean isNormal = false;
        private View view;

        public NumberTextWatcher(TextView editText, boolean isNormal) {
            super(editText, 0);
            this.isNormal = isNormal;
            this.view = editText;
        }

        public void setNormal(boolean isNormal) {
            this.isNormal = isNormal;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!isNormal) {
                super.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Always passes true, so during the rewrite in onFocusChange the clear icon may show
            // briefly; that listener then calls displayOperationTag again with the real focus
            // state.
            displayOperationTag(view, true);
        }

    }
}
