/*
 * Runs a trial sign-in screen keyed by mobile number. The user enters a number and a
 * four-character image code; the server checks the image code, and only if it passes is an SMS
 * code requested and a 60-second resend countdown started. Starting the trial asks for a set of
 * runtime permissions, then posts the account and SMS code to get a redirect that leads to a
 * direct login by user id, a role chooser or an info form. A successful login continues through a
 * base-data request to the main pager screen, while other login outcomes forward to registration
 * or tenant choice. Each request handle is kept in a field so a new request cancels the old one
 * and onStop cancels them all; the countdown and the SMS success handler share tickTime.
 */
package com.elvania.crm.fragment.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.login.ChooseRoleActivity;
import com.elvania.crm.activity.login.ExperienceGetInfoActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.login.RegisterSubmitActivity;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.SuccessBean;
import com.elvania.crm.data.model.login.TryRoles;
import com.elvania.crm.listener.receiver.SMSReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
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

/**
 * 新用户登录fragment
 *
 */
public class ExperienceFragment extends BaseLoginFragment implements View.OnClickListener,
        View.OnFocusChangeListener, SMSReceiver.OnReceiverIdentifyCodeListener,
        PermissionsResultListener {

    /**
     * Host activity, set in onActivityCreated and null before it; used for dialogs, the keyboard,
     * permission requests and every navigation step.
     */
    private PreLoginActivity activity;
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private EditText userNameEdit;
    private ImageView clearUserName;
    private LinearLayout rootView;
    private EditText identifyCodeEdit;
    private Button getIdentifyCodeBtn;
    private Button experienceBtn;
    private SMSReceiver identifyMsgReceiver;
    /**
     * Request handles are kept only so a later request or onStop can cancel the call still in
     * flight.
     */
    private RequestResult<String> identifyRequestResult;
    private RequestResult<BaseData> baseDataRequestResult;
    private RequestResult<Login> loginRequestResult;
    private RequestResult<SuccessBean> imageIdentifyCodeRequestResult;
    private ImageView ivImageCode;
    private EditText editTextImageCode;
    /**
     * Captured when the trial button is tapped, so the permission callbacks, which arrive later,
     * can still verify the same number and code.
     */
    private String username;
    private String identifyCode;
    private RequestResult<TryRoles> experienceResult;

    /**
     * Passed to performRequestPermissions and matched again in onRequestPermissionsResult, so the
     * two must stay equal.
     */
    private static final int RC_LOCATION_CONTACTS_PERM = 110;
    /**
     * Request code handed to the settings dialog shown after a permission denial.
     */
    private static final int RC_SETTINGS_SCREEN = 126;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_login_experience, container, false);
        // findView must run before setListener, which dereferences every view field it fills.
        findView(root);
        setListener();
        return root;
    }

    protected void findView(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.root_view_experience);
        userNameEdit = (EditText) view.findViewById(R.id.et_experience_username);
        clearUserName = (ImageView) view.findViewById(R.id.iv_clear_user);
        // The image-code views are looked up through rootView, so the layout must nest them inside
        // root_view_experience.
        editTextImageCode = (EditText) rootView.findViewById(R.id.et_login_experience_image_code);
        ivImageCode = (ImageView) rootView.findViewById(R.id.iv_login_experience_image_code);
        identifyCodeEdit = (EditText) view.findViewById(R.id.et_identify_code);
        getIdentifyCodeBtn = (Button) view.findViewById(R.id.btn_get_identify_code);
        experienceBtn = (Button) view.findViewById(R.id.btn_experience);
    }

    protected void setListener() {
        rootView.setOnClickListener(this);
        clearUserName.setOnClickListener(this);
        getIdentifyCodeBtn.setOnClickListener(this);
        userNameEdit.setOnFocusChangeListener(this);
        // super.onTextChanged runs first, then an analytics event is logged and the button state
        // is recomputed on every change to the number.
        userNameEdit.addTextChangedListener(new PhoneNumberTextWatcher(userNameEdit, 0) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                MobclickAgent.onEvent(getContext(), "c_Mobile_phone_input_box");
                displayOperationTag(userNameEdit, true);
            }

            // These empty overrides replace the base watcher's own before/after callbacks.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The trial button needs a non-empty image code, so each edit of that field recomputes
        // button state.
        editTextImageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                displayOperationTag(editTextImageCode, true);
            }
        });

        editTextImageCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moves the caret to the end when the field gains focus, so typing appends.
                if (hasFocus) {
                    editTextImageCode.setSelection(editTextImageCode.getText().length());
                }
                displayOperationTag(v, hasFocus);
            }
        });

        ivImageCode.setOnClickListener(this);

        identifyCodeEdit.setOnFocusChangeListener(this);
        // The SMS code field recomputes button state on every change through ExTextWatcher.
        identifyCodeEdit.addTextChangedListener(new ExTextWatcher(identifyCodeEdit));
        experienceBtn.setOnClickListener(this);
    }

    @Override
    public void refreshData(Bundle args) {
        if (args != null) {
            userNameEdit.setText(args.getString("account"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cast assumes the host is PreLoginActivity; any other host throws ClassCastException
        // here.
        activity = (PreLoginActivity) getActivity();
    }

    @Override
    public void onPermissionGranted() {
        // Uses the number and code captured at tap time, not the current field text.
        verifyAccountAndCode(username, identifyCode);
    }

    @Override
    public void onPermissionDenied() {
        // On denial only the settings dialog is shown; verification is not started from here.
        PermissionUtils.getInstance().showSettingDialog(activity, RC_SETTINGS_SCREEN, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result, with the request code this fragment used, to PermissionUtils together
        // with this listener.
        PermissionUtils.getInstance().onRequestPermissionsResult(RC_LOCATION_CONTACTS_PERM,
                requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; every clickable view in setListener routes here.
        switch (view.getId()) {
            case R.id.btn_experience://开始体验
                MobclickAgent.onEvent(getContext(), "c_Began_to_experience");
                ViewHelper.retractKeyboard(activity);
                // Spaces and dashes are stripped before trimming, so "123 456-7890" becomes
                // "1234567890" before the mobile-format check.
                username = StringUtils.trimWhitespace(getMobileText());
                identifyCode = StringUtils.trimWhitespace(identifyCodeEdit.getText().toString());
                // Checks run in order (empty number, empty code, bad number format) and only the
                // first failure is shown.
                if (!StringUtils.hasLength(username)) {
                    Utils.showToast(R.string.login_error_account_empty);
                } else if (!StringUtils.hasLength(identifyCode)) {
                    Utils.showToast(R.string.experience_error_identify_empty);
                } else if (!StringUtils.checkMobile(username)) {
                    Utils.showToast(R.string.login_error_not_phone_number);
                } else {
                    // All ten permissions are requested in one prompt under
                    // RC_LOCATION_CONTACTS_PERM.
                    String[] perms = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS",
                            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                            "android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS",
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_CALL_LOG", "android.permission.READ_CALENDAR"};
                    // The cancel callback also starts verification, so dismissing the permission
                    // explanation does not block the trial.
                    PermissionUtils.getInstance().performRequestPermissions(activity, activity.getString(R.string.permission_desc),
                            perms, RC_LOCATION_CONTACTS_PERM, this, this, new PermissionCancel() {
                                @Override
                                public void cancelCallback() {
                                    verifyAccountAndCode(username, identifyCode);
                                }
                            });
                }
                break;
            case R.id.btn_get_identify_code://获取验证码
                MobclickAgent.onEvent(getContext(), "c_Get_verification_code");
                // The image code is checked first; smsCodeRequestCallback asks for the SMS code
                // only once that check succeeds.
                checkImageIdentifyCode(smsCodeRequestCallback);
                break;
            case R.id.root_view_experience:
                ViewHelper.retractKeyboard(activity);
                // Tapping the background hides the keyboard and the clear icon and moves focus to
                // the root view.
                resetViewState();
                break;
            case R.id.iv_clear_user:
                // Clearing the number fires the watcher, which also clears both code fields and
                // disables the code button.
                userNameEdit.setText(null);
                break;
            case R.id.iv_login_experience_image_code:// 获取图形码
                // Tapping the image fetches a fresh image code.
                loadImagCode();
                break;
            default:
                break;
        }
    }

    //加载图形验证码
    public void loadImagCode() {
        // 缓存目录
        String path = activity.getCacheDir() + "/" + getString(R.string.app_name_en) + "/cache";
        // Target file lives under the cache directory and is named with the current millisecond
        // time, so repeated loads do not reuse a name.
        File cacheDir = new File(path);
        File file = null;

        // When the directory is missing it is created first; in every other case the fallback
        // below still builds the file, so file is non-null afterwards.
        if (!cacheDir.exists()) {
            if (cacheDir.mkdirs()) {
                file = new File(cacheDir, "code_" + System.currentTimeMillis() + ".jpg");
            }
        }

        if (file == null) {
            file = new File(cacheDir, "code_" + System.currentTimeMillis() + ".jpg");
        }

        // Downloads the image into the file; responseError and serverFailure do nothing, so the
        // old image stays shown on failure.
        HttpRequestProxy.getInstance().download(R.string.action_get_image_code, null, file, null, new SubRequestCallback<File>() {

            @Override
            public void success(File data) {
                if (data != null && data.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getAbsolutePath());
                    // The file is deleted once decoded because the bitmap is already in memory; if
                    // decoding fails, decodeFile returns null and the image view is cleared.
                    data.delete();
                    ivImageCode.setImageBitmap(bitmap);
                }
            }

            @Override
            public void responseError(int code, String message) {
            }

            @Override
            public void serverFailure(RetrofitError retrofitError) {
            }
        }, false);
    }

    /**
     * Receives the image-code check result and decides whether the SMS code request goes out.
     */
    private SubRequestCallback<SuccessBean> smsCodeRequestCallback = new SubRequestCallback<SuccessBean>() {
        @Override
        public void success(SuccessBean result) {
            Utils.dismissDialog();
            // A failed or missing result counts as a wrong image code: the field is cleared, a new
            // image loaded and the countdown and button label reset.
            if (result == null || !result.isSuccess()) {
                Utils.showToast(R.string.login_img_code_error);
                editTextImageCode.setText(null);
                loadImagCode();
                stopDisableResendTimer();
                updateTvRensendText(0L);
                getIdentifyCodeBtn.setText(getString(R.string.fp_request_auth_code));
            } else {
                // The number is checked again as it stands now, since it is read from the field
                // rather than captured earlier.
                String account = StringUtils.trimWhitespace(getMobileText());
                if (!StringUtils.hasLength(account)) {
                    Utils.showToast(R.string.login_error_account_empty);
                } else if (!StringUtils.checkMobile(account)) {
                    Utils.showToast(R.string.login_error_not_phone_number);
                } else {
                    // The countdown starts before the request so the button is disabled at once;
                    // getIdentifyCode's failure paths stop it again.
                    startDisableResendTimer();
                    getIdentifyCode();
                }

            }
        }

        // Server and network errors reset the same state as a wrong code but show no toast and
        // keep the typed image code.
        @Override
        public void responseError(int code, String message) {
            Utils.dismissDialog();
            loadImagCode();
            stopDisableResendTimer();
            updateTvRensendText(0L);
            getIdentifyCodeBtn.setText(getString(R.string.fp_request_auth_code));
        }

        @Override
        public void serverFailure(RetrofitError retrofitError) {
            Utils.dismissDialog();
            loadImagCode();
            stopDisableResendTimer();
            updateTvRensendText(0L);
            getIdentifyCodeBtn.setText(getString(R.string.fp_request_auth_code));
        }
    };

    /**
     * 校验图形码是否正确， 然后请求获取验证码
     */
    private void checkImageIdentifyCode(SubRequestCallback<SuccessBean> subRequestCallback) {
        // The code must be exactly four characters; the hasLength test also rejects an empty
        // field.
        String code = editTextImageCode.getText().toString();
        if (StringUtils.hasLength(code) && code.length() == 4) {
            Utils.showDialog(activity);

            // Any earlier check still in flight is cancelled so only the newest result reaches the
            // callback.
            if (imageIdentifyCodeRequestResult != null) {
                imageIdentifyCodeRequestResult.cancle();
                imageIdentifyCodeRequestResult = null;
            }

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("vCode", code);
            imageIdentifyCodeRequestResult = HttpRequestProxy.getInstance().request(SuccessBean.class, R.string.action_check_image_code, paramMap,
                    subRequestCallback, true);
        } else {
            // Separate messages for an empty code and one of the wrong length.
            if (!StringUtils.hasLength(code)) {
                Utils.showToast(R.string.register_phone_image_code_null);
            } else {
                Utils.showToast(R.string.register_phone_image_code_error);
            }
        }
    }

    /**
     * Posts account and SMS code; the progress dialog stays up on the direct-login path until
     * doExperienceLogin's callbacks dismiss it.
     */
    private void verifyAccountAndCode(String account, String code) {
        Utils.showDialog(activity);
        if (experienceResult != null) {
            experienceResult.cancle();
            experienceResult = null;
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("code", code);
        experienceResult = HttpRequestProxy.getInstance().request(TryRoles.class, R.string.action_experience_get_roles_list, paramMap, new SubRequestCallback<TryRoles>() {
            @Override
            public void success(TryRoles tryRoles) {
                if (tryRoles != null) {
                    // An empty redirect means log in at once with the returned user id;
                    // "chooseRole" and "inputTryInfo" open their screens, and any other value is
                    // only logged.
                    if (!StringUtils.hasLength(tryRoles.getRedirect())) {
                        // 开始登录
                        doExperienceLogin(tryRoles.getUserId(), account);
                    } else {
                        Utils.dismissDialog();
                        if ("chooseRole".equals(tryRoles.getRedirect())) {
                            Intent intent = new Intent(activity, ChooseRoleActivity.class);
                            intent.putExtra("account", account);
                            intent.putExtra("isBackKeyVisible", false);
                            startActivity(intent);
                        } else if ("inputTryInfo".equals(tryRoles.getRedirect())) {
                            Intent intent = new Intent(activity, ExperienceGetInfoActivity.class);
                            intent.putExtra("account", account);
                            intent.putExtra("isBackKeyVisible", false);
                            startActivity(intent);
                        } else {
                            logger.error("Service response data error; experience get info -> " + tryRoles.toString());
                        }
                    }
                } else {
                    Utils.dismissDialog();
                    logger.error("Service response data null");
                }
            }

            @Override
            public void responseError(int code, String message) {
                // A 403 opens the contact dialog; other error codes show the server message as a
                // toast.
                if(code==403){
                    showDialog();
                }else{
                    Utils.showToast(message);
                }
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError retrofitError) {
                // A network failure only dismisses the progress dialog, with no message shown.
                Utils.dismissDialog();
            }

        }, false);
    }
    /**
     * Builds the contact dialog shown when the server answers 403 to verification or to the SMS
     * code request.
     */
    private void showDialog(){
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setCenter(true);
        // The labels are crossed over: the confirm slot shows the cancel text and only closes the
        // dialog, while the cancel slot shows the contact text and opens the dialer.
        confirmDialog.setmConfirmText(getResources().getString(R.string.cancel));
        confirmDialog.setmCancelText(getResources().getString(R.string.experience_connect_us));
        // Colors the message from character 27 to its end in darker blue; setSpan throws if the
        // resource text is shorter than 27 characters.
        SpannableString ss = new SpannableString(getResources()
                .getString(R.string.cant_experience));
        ss.setSpan(new ForegroundColorSpan(
                        getResources().getColor(
                                R.color.darker_blue)), 27, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmDialog.setMessageText(ss);
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                confirmDialog.dismiss();
            }
        });
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call.
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "4000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        confirmDialog.show();
    }

    /**
     * Cancels any earlier login call before sending the user id from the verification step.
     */
    private void doExperienceLogin(String userId, final String account) {
        if (loginRequestResult != null) {
            loginRequestResult.cancle();
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", userId);

        // The anonymous TypeToken subclass keeps the generic Result<Login> type so the response
        // can be parsed into it.
        Type type = new TypeToken<Result<Login>>() {
        }.getType();
        // The success and error callbacks only dismiss the dialog; navigation happens in the
        // forward callbacks.
        loginRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_experience_login, paramMap, new LoginCallback.OnResultCheckListener() {
            @Override
            public void success(Login data) {
                Utils.dismissDialog();
            }

            @Override
            public void responseError(int code, String message) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError retrofitError) {
                Utils.dismissDialog();
            }

            @Override
            public void error() {
                Utils.dismissDialog();
            }

            // Re-enables the code button, then requests base data for DataUtils.getUserId(),
            // cancelling any earlier base-data call.
            @Override
            public void forwardMain() {
                getIdentifyCodeBtn.setEnabled(true);
                if (baseDataRequestResult != null) {
                    baseDataRequestResult.cancle();
                }
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("userId", String.valueOf(DataUtils.getUserId()));

                Type type = new TypeToken<Result<BaseData>>() {
                }.getType();
                baseDataRequestResult = HttpRequestProxy.getInstance().request(
                        type, R.string.act_get_base_data, paramMap, new GetBaseDataCallback.OnResultCheckListener() {
                            @Override
                            public void success(BaseData data) {
                                Utils.dismissDialog();
                            }

                            @Override
                            public void responseError(int code, String message) {
                                Utils.dismissDialog();
                            }

                            @Override
                            public void serverFailure(RetrofitError retrofitError) {
                                Utils.dismissDialog();
                            }

                            // A failed base-data check shows a toast and resets the countdown and
                            // button, leaving the user on this screen.
                            @Override
                            public void error() {
                                getIdentifyCodeBtn.setEnabled(true);
                                Utils.dismissDialog();
                                Utils.showToast(R.string.login_get_base_data_error);
                                stopDisableResendTimer();
                                updateTvRensendText(0L);
                            }

                            // Records the login type and account in preferences, opens the main
                            // screen and finishes the host so Back does not return here.
                            @Override
                            public void success() {
                                Utils.dismissDialog();
                                PrefercesService preferces = MainApplication.getInstance().getPreferces();
                                preferces.put("loginType", "experience");
                                preferces.put("experience_account", account);
                                Intent intent = new Intent(activity, MainPagerIndicatorActivity.class);
                                intent.putExtra("experience_account", account);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                        }, true);
            }

            // Opens company registration with its title and finishes the host.
            @Override
            public void forwardRegister() {
                getIdentifyCodeBtn.setEnabled(true);
                Utils.dismissDialog();
                Intent intent = new Intent(activity, RegisterSubmitActivity.class);
                intent.putExtra("title", activity.getString(R.string.company_info));
                activity.startActivity(intent);
                activity.finish();
            }

            // Passes the Login result as a serializable extra; FLAG_ACTIVITY_CLEAR_TOP clears any
            // activities above an existing chooser instance.
            @Override
            public void forwardChooseTenant(Login data) {
                getIdentifyCodeBtn.setEnabled(true);
                Utils.dismissDialog();
                Bundle extras = new Bundle();
                extras.putSerializable("login", data);
                Intent intent = new Intent(activity, ChooseTenantActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(extras);
                activity.startActivity(intent);
                activity.finish();
            }

        }, true);
    }

    /**
     * With leaveTime above zero the label becomes the resend text plus the seconds, e.g. 45 gives
     * that text followed by "45s", in the list_item_two color; zero gives the plain resend text in
     * blue_highlight.
     */
    private void updateTvRensendText(long leaveTime) {
        StringBuilder sb = new StringBuilder(getString(R.string.resend));
        @SuppressWarnings("deprecation")
        int otherColor = getResources().getColor(R.color.blue_highlight);
        if (leaveTime > 0) {
            sb.append(leaveTime);
            sb.append("s");

            otherColor = getResources().getColor(R.color.list_item_two);
        }
        getIdentifyCodeBtn.setTextColor(otherColor);
        getIdentifyCodeBtn.setText(sb);
    }

    /**
     * Created lazily on the first countdown start and bound to the looper of the calling thread.
     */
    private Handler handler;
    private ResendTimerRunnable runnable;
    /**
     * Milliseconds elapsed in the current countdown, advanced 1000 per tick and reset to 0 by
     * stopDisableResendTimer.
     */
    private long tickTime;

    /**
     * Reuses one runnable, re-arms it and posts its first tick with no delay, disabling the button
     * first.
     */
    private void startDisableResendTimer() {
        if (handler == null) {
            handler = new Handler();
        }
        if (runnable == null) {
            runnable = new ResendTimerRunnable();
        }
        runnable.enable = true;
        getIdentifyCodeBtn.setEnabled(false);
        handler.postDelayed(runnable, 0);
    }

    /**
     * Does nothing until a countdown has been started; clearing enable also stops a tick that is
     * already running from posting again.
     */
    private void stopDisableResendTimer() {
        if (handler != null && runnable != null) {
            tickTime = 0;
            runnable.enable = false;
            getIdentifyCodeBtn.setEnabled(true);
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Uses the number with spaces and dashes stripped but not trimmed; with an empty number no
     * request is sent.
     */
    private void getIdentifyCode() {
        String account = getMobileText();
        if (StringUtils.hasLength(account)) {
            getIdentifyCodeBtn.setEnabled(false);
            if (identifyRequestResult != null) {
                identifyRequestResult.cancle();
            }
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("account", account);

            Type type = new TypeToken<Result<String>>() {
            }.getType();

            // Response parsed as Result<String>, the same TypeToken approach as the login call.
            identifyRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_experience_get_code, paramMap, new SubRequestCallback<String>() {
                @Override
                public void success(final String code) {
                    try {
                        Utils.dismissDialog();
                        // A returned code is filled into the field only when the countdown ends,
                        // e.g. with tickTime at 3000 the delay is 57000 ms.
                        if (StringUtils.hasLength(code) && handler != null) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    identifyCodeEdit.setText(code);
                                }
                            }, Long.valueOf(60000 - tickTime));
                        }
                    } catch (Exception e) {
                        stopDisableResendTimer();
                        updateTvRensendText(0L);
                        logger.error(Utils.getStackTrace(e));
                    }
                }

                // Errors reset the countdown first; a 403 opens the contact dialog, other codes
                // toast the message.
                @Override
                public void responseError(int code, String message) {
                    Utils.dismissDialog();
                    stopDisableResendTimer();
                    updateTvRensendText(0L);
                    if(code == 403){
                        showDialog();
                    }else{
                        Utils.showToast(message);
                    }
                }

                @Override
                public void serverFailure(RetrofitError retrofitError) {
                    Utils.dismissDialog();
                    stopDisableResendTimer();
                    updateTvRensendText(0L);
                }
            }, false);
        }

    }


    /**
     * Each run shows the seconds left, adds 1000 to tickTime and reposts itself one second later;
     * from tickTime 0 it shows 60s, and after sixty ticks tickTime reaches 60000 and the countdown
     * resets.
     */
    final class ResendTimerRunnable implements Runnable {

        /**
         * Cleared by stopDisableResendTimer; a run that finds it false neither updates the label
         * nor reposts.
         */
        private boolean enable;

        @Override
        public void run() {
            if (enable) {
                // Exact equality works because tickTime only moves in steps of 1000 from 0.
                if (tickTime == 60000) {
                    updateTvRensendText(0L);
                    stopDisableResendTimer();
                    return;
                } else {
                    // The label update is posted to the UI thread because it touches the button.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            long leaveTime = (60000 - tickTime) / 1000;
                            updateTvRensendText(leaveTime);
                        }
                    });
                }
                tickTime += 1000;
                handler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Returns null when the view or its text is missing, so callers pass the result through
     * hasLength first.
     */
    private String getMobileText() {
        if (userNameEdit != null) {
            Editable editable = userNameEdit.getText();
            if (editable != null) {
                // Both replaceAll calls take a regex; "\\-" matches a literal dash.
                return (editable.toString().replaceAll(" ", "")).replaceAll("\\-", "");
            }
        }
        return null;
    }

    /**
     * Hides the clear icon and gives focus to the root view, so neither input field keeps focus.
     */
    private void resetViewState() {
        //信息有效性状态恢复
        clearUserName.setVisibility(View.GONE);

        //焦点重定向到rootVIew
        rootView.requestFocus();
    }

    /**
     * Recomputes the clear icon and both buttons from the current field contents; called from the
     * watchers and focus listeners with the view that changed.
     */
    private void displayOperationTag(View v, boolean hasFocus) {
        if (v != null) {
            switch (v.getId()) {
                // For the number field, the clear icon is shown only while the field has focus and
                // holds text.
                case R.id.et_experience_username:
                    String userName = getMobileText();
                    if (StringUtils.hasLength(userName)) {
                        clearUserName.setVisibility(View.VISIBLE);
                        getIdentifyCodeBtn.setEnabled(true);
                        if (hasFocus) {
                            clearUserName.setVisibility(View.VISIBLE);
                        } else {
                            clearUserName.setVisibility(View.GONE);
                        }
                        // With no countdown running, the code button follows the number's format;
                        // while one runs it stays disabled.
                        if (runnable == null || !runnable.enable) {

                            if (!StringUtils.checkMobile(getMobileText())) {
                                getIdentifyCodeBtn.setEnabled(false);
                            }
                        } else {
                            getIdentifyCodeBtn.setEnabled(false);
                        }
                    } else {
                        // An empty number also clears both code fields and disables the code
                        // button.
                        identifyCodeEdit.setText(null);
                        editTextImageCode.setText(null);
                        clearUserName.setVisibility(View.GONE);
                        getIdentifyCodeBtn.setEnabled(false);
                    }
                    break;
                // Typing into the focused SMS code field hides the number's clear icon.
                case R.id.et_identify_code:
                    if (StringUtils.hasLength(identifyCodeEdit.getText()) && hasFocus){

                        clearUserName.setVisibility(View.GONE);
                    }
                    break;
            }

            // The trial button needs a valid mobile number, a non-empty SMS code and a non-empty
            // image code, whichever field changed.
            boolean enableExpLogin = StringUtils.hasLength(getMobileText()) && StringUtils.hasLength(identifyCodeEdit.getText());
            experienceBtn.setEnabled(enableExpLogin && StringUtils.checkMobile(getMobileText()) && StringUtils.hasLength(editTextImageCode.getText()));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is registered only on the number and SMS code
        // fields, both EditTexts.
        EditText editText = (EditText) v;
        editText.setSelection(editText.getText().length());
        displayOperationTag(v, hasFocus);
    }


    /**
     * Cancels every outstanding request when the screen stops; only the image-check and
     * verification handles are also set to null.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (identifyRequestResult != null) {
            identifyRequestResult.cancle();
        }

        if (baseDataRequestResult != null) {
            baseDataRequestResult.cancle();
        }

        if (loginRequestResult != null) {
            loginRequestResult.cancle();
        }

        if (imageIdentifyCodeRequestResult != null) {
            imageIdentifyCodeRequestResult.cancle();
            imageIdentifyCodeRequestResult = null;
        }

        if (experienceResult != null) {
            experienceResult.cancle();
            experienceResult = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the countdown removes pending ticks so none run against a destroyed fragment.
        stopDisableResendTimer();
        unRegisterReceiver();
        super.onDestroy();
    }

    /**
     * 注册接收短信的广播消息
     */
    private void registerIdentifyMsgReceiver() {
        // Creates the receiver once, with this fragment as its code listener, and registers it for
        // incoming SMS broadcasts.
        if (identifyMsgReceiver == null) {
            identifyMsgReceiver = new SMSReceiver(this);
        }
        activity.registerReceiver(identifyMsgReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    /**
     * 注销接收短信的广播消息
     */
    private void unRegisterReceiver() {
        // Unregisters only when a receiver was created.
        if (identifyMsgReceiver != null) {
            activity.unregisterReceiver(identifyMsgReceiver);
        }
    }

    /**
     * 接收到验证码
     *
     * @param code
     */
    @Override
    public void onReceiveCode(String code) {
        // Setting the text fires ExTextWatcher, so button state updates as if the code had been
        // typed.
        if (identifyCodeEdit != null) {
            identifyCodeEdit.setText(code);
        }
    }

    /***--------------------------------------EditText监听内部类-------------------------------------------***/

    private final class ExTextWatcher implements TextWatcher {

        /**
         * The field this watcher reports to displayOperationTag as the changed view.
         */
        private EditText view;

        public ExTextWatcher(EditText editText) {
            this.view = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Always passes hasFocus true, since a text change is treated as coming from the field
            // being edited.
            displayOperationTag(view, true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
