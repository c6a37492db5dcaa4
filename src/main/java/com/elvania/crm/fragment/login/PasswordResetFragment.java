/*
 * Lets the user enter a new password as the last step of a reset, after the account and
 * verification code arrive through refreshData. A text watcher and a focus listener send every
 * edit and focus change through displayOperationTag. That method trims the input, shows or hides
 * the clear icon, and enables the complete button once there are at least six trimmed characters.
 * Tapping complete posts account, code and password, and on success restarts PreLoginActivity with
 * the account and new password. The pending request is held in one field, so a new tap or onStop
 * can cancel it.
 */
package com.elvania.crm.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.login.LoginUtil;
import com.elvania.crm.widget.LoginViewPager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * <p>
 * 描述: 密码重设
 * </p>
 */
public class PasswordResetFragment extends BaseLoginFragment implements View.OnClickListener {

    /** 日志 */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /** 根节点 */
    private View rootView;

    /** 显示/隐藏密码 */
    private ImageView ivEye;

    /** 清空 */
    private ImageView ivClear;

    /** 密码 */
    private EditText etPassword;

    /** 完成 */
    private Button btnComplete;

    /** Activity */
    private PreLoginActivity activity;

    /** ViewPager */
    private LoginViewPager viewPager;

    /** 是否眼睛处于可用状态 */
    private boolean eyeEnable = true;

    /** 账号 */
    private String account;

    /** 验证码 */
    private String authCode;

    /**
     * Handle of the reset call in flight; it is replaced on each submit, and the previous one is
     * cancelled before a new call and in onStop.
     */
    private RequestResult<String> resetRequestResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_reset_password, container, false);

        // findView must run before setListener, because setListener attaches listeners to the
        // views that findView looks up.
        findView(view);
        setListener();
        return view;
    }

    /**
     * <p>
     * 控件初始化
     * </p>
     */
    protected void findView(View view) {

        rootView = view.findViewById(R.id.root_view_pwd_reset);

        ivEye = (ImageView) view.findViewById(R.id.iv_eye);

        ivClear = (ImageView) view.findViewById(R.id.iv_clear);

        etPassword = (EditText) view.findViewById(R.id.et_password);

        //如果不是荣耀20及以上版本，则将输入类型设置为密码（不可见）
        if(!LoginUtil.checkHonor20Version()) {
            // This masked state matches eyeEnable starting as true, so the first eye tap switches
            // the field to plain text.
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        btnComplete = (Button) view.findViewById(R.id.btn_complete);
    }

    /**
     * <p>
     * 设置监听器
     * </p>
     */
    protected void setListener() {

        rootView.setOnClickListener(this);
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

                // Passes true even when the field has no focus, so any edit with text present
                // shows the clear icon. The trimming inside displayOperationTag calls setText,
                // which runs this watcher once more with the already trimmed text.
                displayOperationTag(true);
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Losing focus hides the clear icon; gaining focus also moves the cursor to the
                // end.
                displayOperationTag(hasFocus);
            }
        });
    }

    @Override
    public void refreshData(Bundle args) {

        if (args != null) {

            // Values stay as before when args is null; a missing key yields null, which is then
            // put into the reset request map as null.
            account = args.getString("account");
            authCode = args.getString("code");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a PreLoginActivity, and the pager is looked up in the
        // activity's layout rather than in this fragment's view.
        activity = (PreLoginActivity) getActivity();
        viewPager = (LoginViewPager) activity.findViewById(R.id.view_pager_login);

        initData();
    }

    /**
     * <p>
     * 重置视图状态
     * </p>
     */
    private void resetViewState() {

        // When the root view accepts focus, the password field's focus listener runs with hasFocus
        // false, which hides the clear icon.
        rootView.requestFocus();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.root_view_pwd_reset:
                // A tap on the empty area closes the keyboard and takes focus away from the
                // password field.
                ViewHelper.retractKeyboard(activity);
                resetViewState();
                break;
            case R.id.btn_complete:
                requestResetPassword();
                break;
            case R.id.iv_eye:
                showOrHidePassword();
                break;
            case R.id.iv_clear:
                // Clearing the text fires afterTextChanged, which hides the clear icon and
                // disables the complete button because the text is now empty.
                etPassword.setText(null);
                break;
            default:
                break;
        }
    }

    /**
     * <p>
     * 修改密码
     * </p>
     */
    private void requestResetPassword() {

        String password = etPassword.getText().toString().trim();

        // An empty or all-blank password sends nothing; the six-character minimum is kept only by
        // displayOperationTag disabling the complete button.
        if (StringUtils.hasLength(password)) {
            Utils.showDialog(activity);
            // Cancels an earlier reset that is still pending, so repeated taps keep just one
            // request alive.
            if (resetRequestResult != null) {
                resetRequestResult.cancle();
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("account", account);
            map.put("code", authCode);
            map.put("pwd", password);
            // The TypeToken makes the proxy parse the response as Result<String>; success receives
            // the string payload, which is then shown as a toast.
            resetRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<String>>() {
            }.getType(), R.string.action_reset_password, map, new SubRequestCallback<String>() {

                @Override
                public void success(String data) {

                    // Any exception from closing the dialog, showing the toast or navigating is
                    // logged instead of leaving the callback.
                    try {
                        Utils.dismissDialog();
                        Utils.showToast(data);
                        //返回登录页
                        forwardLoginActivity();
                    }
                    catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    }
                }

                @Override
                public void responseError(int code, String message) {

                    // Both error paths only close the progress dialog, so the user stays on this
                    // page with the password still entered.
                    Utils.dismissDialog();
                }

                @Override
                public void serverFailure(RetrofitError error) {

                    Utils.dismissDialog();
                }
            }, true);
        }
    }

    private void forwardLoginActivity() {

        Bundle bundle = new Bundle();
        bundle.putString("userName", account);
        // Reads the password from the field again; displayOperationTag has already trimmed it.
        bundle.putString("password", etPassword.getText().toString().trim());

        Intent intent = new Intent(activity, PreLoginActivity.class);
        intent.putExtra("operation", 1);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing PreLoginActivity in the task is brought
        // forward and the activities above it are finished; operation 1 and the bundle go with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * <p>
     * 输入框变更时根据其状态显示操作标志
     * </p>
     */
    private void displayOperationTag(boolean hasFocus) {

        boolean isEnable = false;
        String password = etPassword.getText().toString().trim();

        // 将光标定位至尾
        if (hasFocus) {

            etPassword.setSelection(password.length());
        }

        // 判断清空按钮是否显示
        if (StringUtils.hasLength(password)) {
            // 判断清空按钮是否显示
            if (hasFocus) {
                // 如果焦点在输入框上，则显示清空按钮
                ivClear.setVisibility(View.VISIBLE);
            }
            else {
                // 如果焦点不在输入框上则不显示清空按钮
                ivClear.setVisibility(View.GONE);
            }
        }
        else {
            // 如果密码为空则不显示清空按钮
            ivClear.setVisibility(View.GONE);
        }

        // The complete button is enabled only from six trimmed characters up: "abc12" leaves it
        // disabled, while "abc123" enables it.
        if (password.length() >= 6) {
            isEnable = true;
        }

        btnComplete.setEnabled(isEnable);

        // 输入内容含首尾空白时，去掉多余部分
        if (etPassword.getText().toString().length() > password.length()) {

            // For "  abc123 " the raw length 9 exceeds the trimmed length 6, so the text becomes
            // "abc123". The afterTextChanged call this causes finds equal lengths and does not set
            // the text again.
            etPassword.setText(password);
            // 将光标定位至尾
            if (hasFocus) {

                etPassword.setSelection(password.length());
            }
        }
    }

    /**
     * <p>
     * 显示或隐藏密码
     * </p>
     */
    private void showOrHidePassword() {

        // eyeEnable true means the text is currently masked; each tap flips the flag and swaps the
        // icon and the input type together.
        if (eyeEnable) {

            eyeEnable = false;
            ivEye.setImageResource(R.mipmap.login_pwd_default);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        else {

            eyeEnable = true;
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            ivEye.setImageResource(R.mipmap.login_pwd_display);
        }
    }

    /**
     * <p>
     * 初始化数据
     * </p>
     */
    private void initData() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending reset once the fragment stops.
        if (resetRequestResult != null) {
            resetRequestResult.cancle();
        }
    }

}
