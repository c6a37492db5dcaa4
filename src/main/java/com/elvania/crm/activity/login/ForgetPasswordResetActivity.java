/*
 * Final step of password recovery. The user types a new password, which is sent with the account
 * and code received from ForgetPasswordCodeActivity; on success the server message is toasted and
 * LoginActivity is opened with CLEAR_TOP. On every text change, displayOperationTag trims
 * surrounding whitespace in the field itself, toggles the clear icon and enables completion only
 * from six characters. An eye icon switches between masked and plain input. The pending request is
 * cancelled before a new one is sent and in onStop.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 重置密码界面
 */
public class ForgetPasswordResetActivity extends CommonActivity implements View.OnClickListener {
    /** 上一界面输入的邮箱或手机号 */
    private String account;

    /**
     * Code verified on the previous screen, sent again with the new password.
     */
    private String authCode;

    private EditText etPassword;

    private ImageView ivEye;

    private ImageView ivClear;

    private Button btnComplete;

    /**
     * Starts true. The first eye tap switches the field to plain text and the hidden icon, and
     * each later tap flips back.
     */
    private boolean eyeEnable = true;

    private RequestResult<String> resetRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.fp_reset_password);

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without extras, account and code stay null.
        if (intent != null) {
            account = intent.getStringExtra("account");
            authCode = intent.getStringExtra("code");
        }
    }

    @Override
    protected void findView() {
        super.findView();

        ivEye = (ImageView) findViewById(R.id.iv_eye);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnComplete = (Button) findViewById(R.id.btn_complete);
    }

    @Override
    protected void setListener() {
        super.setListener();

        ivEye.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called with true on every change, including the programmatic trim, so the caret
                // moves to the end after each edit.
                displayOperationTag(true);
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_complete:
                requestResetPassword();
                break;
            case R.id.iv_eye:
                showOrHidePassword();
                break;
            case R.id.iv_clear:
                etPassword.setText(null);
                break;
        }
    }

    /**
     * 提交密码修改
     */
    private void requestResetPassword() {
        String newPassword = etPassword.getText().toString().trim();
        // Whitespace-only input sends nothing.
        if (StringUtils.hasLength(newPassword)) {
            showDialog();
            // Cancels an earlier reset request, so at most one is tracked.
            if (resetRequestResult != null) {
                resetRequestResult.cancle();
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", account);
            params.put("code", authCode);
            params.put("pwd", newPassword);

            resetRequestResult = HttpRequestProxy.getInstance().request(
                    new TypeToken<Result<String>>() {
                    }.getType(), R.string.action_reset_password, params,
                    new SubRequestCallback<String>() {

                        @Override
                        public void success(String t) {
                            try {
                                dismissDialog();

                                Utils.showToast(t);
                                // Moves on only after success. Errors just close the dialog and
                                // leave the user here to try again.
                                forwardLoginActivity();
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
     * 修改密码成功进入登录界面
     */
    private void forwardLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // If LoginActivity is already in the task, CLEAR_TOP finishes the activities above it,
        // which takes both recovery screens off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void displayOperationTag(boolean focus) {
        String text = etPassword.getText().toString().trim();
        if (focus) {
            etPassword.setSelection(text.length());
        }
        if (StringUtils.hasLength(text)) {
            if (focus) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
        } else {
            ivClear.setVisibility(View.GONE);
        }

        // Needs at least six characters after trimming: 'abc12' keeps the button disabled and
        // 'abc123' enables it.
        btnComplete.setEnabled(text.length() > 5);

        // Leading or trailing whitespace is removed from the field. setText fires the watcher
        // again, and that second pass finds equal lengths and stops. Example: 'abc123 ' (7)
        // becomes 'abc123' (6).
        if (etPassword.getText().toString().length() > text.length()) {
            etPassword.setText(text);
            if (focus) {
                etPassword.setSelection(text.length());
            }
        }
    }

    private void showOrHidePassword() {
        if (eyeEnable) {
            eyeEnable = false;
            ivEye.setImageResource(R.mipmap.icon_eye_hidden);
            // Plain TYPE_CLASS_TEXT drops the password variation, so the characters are shown.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            eyeEnable = true;
            // Adding the password variation masks the characters again.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivEye.setImageResource(R.mipmap.icon_eye_enable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (resetRequestResult != null) {
            // Cancels the reset request still in flight when the screen stops.
            resetRequestResult.cancle();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.forget_password_reset;
    }
}
