/*
 * Runs the sign-in screen. It prefills the account and password from launch extras, saved state or
 * stored past logins, and keeps the account field in either phone or email mode. The login button
 * is enabled only while the input is valid for that mode. The mode lives in the tag of tvLoginType
 * ("phone" or "email"), which prefill, mode switching, history selection and validation all read
 * or write; every mode change also swaps the text watcher on the account field. A submit goes
 * through goLogin and execLoginTask, and each result of the login request routes to the main
 * screen, registration or tenant choice. Rapid taps on the title open a picker that changes the
 * server environment.
 */
package com.elvania.crm.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.MarketingPromotionActivity;
import com.elvania.crm.adapter.AreaAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.HistoryUserAdapter;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PhoneAreaCode;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.customer.ListDialogFragment;
import com.elvania.crm.widget.login.AreaListDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Acts as its own click and focus listener, as the item listener of the area-code dialog and as
 * the dismiss listener of the history popup.
 */
@SuppressLint("NewApi")
public class LoginActivity extends CommonActivity implements View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private final Logger logger = LoggerFactory.getLogger(getClass()); // log

    /**
     * Kept so that a new submit or onDestroy can cancel a login request that is still pending.
     */
    private RequestResult<Login> loginRequestResult; // 登录请求
    /**
     * Set only once login reaches forwardMain; cancelled in onDestroy.
     */
    private RequestResult<BaseData> baseDataRequestResult;
    private RelativeLayout rlLogin;

    private LinearLayout userNameLayout;

    private EditText etUserName;

    private EditText etPassword;

    private ImageView ivClearUserName;

    private ImageView ivClearPassword;

    private TextView commonStatus;

    private ImageView ivHistoryUser;

    private ListView lvHistoryUser;

    private Button btnLogin;

    /**
     * Attached to etUserName only in phone mode; the mode-switch code removes the other watcher
     * before adding this one, so the two are not active together.
     */
    private TextWatcher phoneNumTextWatcher;
    private TextWatcher otherTextWatcher;

    private PopupWindow popupWindow;

    private TextView tvEmail;

    /**
     * The text holds the displayed area code, while the tag holds the real code that goLogin
     * prefixes to non-+86 phone numbers.
     */
    private TextView tvAreaCode;// 区号显示TextView

    /**
     * Its tag, "phone" or "email", is the single source of the current login mode; its text names
     * the mode the user can switch to.
     */
    private TextView tvLoginType;// 登录方式显示TextView

    private AreaListDialogFragment dialogArea;// 选择区号

    private TextView tvPasswordForget;// 忘记密码

    // 历史用户列表
    private List<Login> historyLoginList = null;

    /**
     * Created lazily on the first opening of the history popup and reused on later openings, like
     * lvHistoryUser, popupWindow and adapter below.
     */
    private LinearLayout contentView;

    private int childCount;

    private HistoryUserAdapter adapter;

    private LoginDaoImpl loginDao;

    @Override
    protected int getLayoutResID() {
        return R.layout.login;
    }

    /**
     * 获取历史用户列表
     *
     * @return
     */
    private List<Login> getHistoryUser() {
        // Loads from the DAO once and caches the list, so later calls return the same list object.
        // If loginDao is still null the method returns null without caching, and a later call can
        // still load.
        if (historyLoginList == null && loginDao != null) {
            historyLoginList = loginDao.getAllData();
            if (historyLoginList != null && !historyLoginList.isEmpty()) {
                // Sorts newest first, with null update times last. For example, times 5, null and
                // 9 come out as 9, 5, null: a null on the left returns 1 and a non-null on the
                // left against a null returns -1.
                Collections.sort(historyLoginList, new Comparator<Login>() {

                    @Override
                    public int compare(Login lhs, Login rhs) {
                        Long lt = lhs.getUpdateTime();
                        Long rt = rhs.getUpdateTime();

                        if (lt == null || rt == null) {
                            return lt == null ? (rt == null ? 0 : 1) : -1;
                        }
                        return rt.compareTo(lt);
                    }
                });
            }
        }
        return historyLoginList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a 32-bit RGBA surface format for the window.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setTvLeft(0, R.mipmap.common_back);
        TextView tv = getTopbarTitle();
        tv.setText(R.string.app_name);
        // initData touches view fields such as ivHistoryUser, so findView must have run before
        // this point.
        initData(savedInstanceState);

        // Finishes any live instance of the main screen, so it is not left running underneath the
        // login screen.
        MainPagerIndicatorActivity mainActivity = MainPagerIndicatorActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.finish();
        }

        // Must come after the fields are filled; it only adds a notice dialog on top of them.
        checkKickout();
    }

    private void checkKickout() {
        Intent intent = getIntent();
        // Defaults to false, so a normal launch shows no notice.
        boolean kickout = intent.getBooleanExtra("kickout", false);
        if (kickout) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setCenter(true);
            confirmDialog.setmCancelText(getResources().getString(R.string.cancel));
            confirmDialog
                    .setMessageText("您的帐号在另一个地点登录，您被迫下线。\n如果这不是您本人的操作，那么您的密码可能已泄露。\n建议您修改密码。");
            // The confirm and cancel buttons both only dismiss the dialog.
            confirmDialog.setShowConfirm(new ConfirmKickListener(confirmDialog));
            confirmDialog.setmCancelClickListener(new ConfirmKickListener(confirmDialog));
            confirmDialog.show();
        }
    }

    /**
     * Click handler that dismisses the dialog it was built with.
     */
    class ConfirmKickListener implements View.OnClickListener {

        private ConfirmDialog dialog;

        public ConfirmKickListener(ConfirmDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session tracking; onPause ends both under the same page name.
        MobclickAgent.onPageStart(getString(R.string.login)); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.login));
        MobclickAgent.onPause(this);
    }

    /**
     * Any exception in this method, including a failed DAO lookup or cast, is logged and leaves
     * the fields unfilled.
     */
    private void initData(Bundle savedInstanceState) {
        try {
            loginDao = (LoginDaoImpl) DBHelper.getInstance().getDao(Login.class);
            Login lastUser = loginDao.getLastUser();
            List<Login> historyUserList = getHistoryUser();
            if (historyUserList != null && historyUserList.size() > 0) {
                // The history arrow starts out hidden and appears only when stored logins exist.
                ivHistoryUser.setVisibility(View.VISIBLE);
            }
            // Intent extras take priority. savedInstanceState is used only when getIntent()
            // returns null, and extras that are null fall through to the last stored user.
            Bundle bundle = getIntent() != null ? getIntent().getExtras() : savedInstanceState;
            if (bundle != null) {
                // Names are compared after prefix stripping, so an extra of "+8613800000000"
                // matches a stored "13800000000".
                String userName = removeAreaCodePrefix(bundle.getString("userName"));
                if (StringUtils.hasLength(userName)) {
                    if (historyUserList != null && historyUserList.size() > 0) {
                        for (Login user : historyUserList) {
                            if (user != null) {
                                String userName2 = removeAreaCodePrefix(user.getUserName());
                                if (StringUtils.hasLength(userName2) && userName.equals(userName2)) {
                                    // Takes the first match in the newest-first list, so the most
                                    // recently used entry supplies the password.
                                    bundle.putString("password", user.getPassword());
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // When the extras carry no name, the last stored user's credentials fill in.
                    bundle = loginLastUser(lastUser, bundle);
                }
            } else {
                bundle = loginLastUser(lastUser, bundle);
            }

            setData(bundle);

        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

    }

    /**
     * Builds a bundle from the last user's name and password, then copies the incoming bundle over
     * it, so keys already present there win. With no last user the bundle is returned unchanged,
     * possibly null.
     */
    private Bundle loginLastUser(Login lastUser, Bundle bundle) {
        if (lastUser != null) {
            Bundle b = new Bundle();
            b.putString("userName", lastUser.getUserName());
            b.putString("password", lastUser.getPassword());
            if (bundle != null) {
                b.putAll(bundle);
            }

            bundle = b;
        }
        return bundle;
    }

    /**
     * Strips one leading prefix, checked in the order +86, 86, +852, 852; null or empty input is
     * returned as is. For example, "85291234567" becomes "91234567". It runs on any name, not only
     * on phone numbers.
     */
    private String removeAreaCodePrefix(String userName) {
        if (StringUtils.hasLength(userName)) {
            if (userName.startsWith("+86")) {
                userName = userName.substring("+86".length());
            } else if (userName.startsWith("86")) {
                userName = userName.substring("86".length());
            } else if (userName.startsWith("+852")) {
                userName = userName.substring("+852".length());
            } else if (userName.startsWith("852")) {
                userName = userName.substring("852".length());
            }
        }

        return userName;
    }

    /**
     * Does nothing for a null bundle. A non-empty name that passes checkMobile selects phone mode;
     * any other non-empty name selects email mode.
     */
    private void setData(Bundle bundle) {
        if (bundle != null) {
            String userName = bundle.getString("userName");
            String password = bundle.getString("password");
            if (!TextUtils.isEmpty(userName)) {

                boolean isPhone = StringUtils.checkMobile(userName);

                if (isPhone) {
                    // A throwaway Login is built so that its getPhoneNumber,
                    // getAreaCode().getCode() and getRealCode() can fill the number field and the
                    // area-code text and tag.
                    Login currentUser = new Login();
                    currentUser.setUserName(userName);
                    currentUser.setPassword(password);
                    tvLoginType.setTag("phone"); // tv_login_type标签(作为判断用户登录类型)
                    etUserName.setInputType(InputType.TYPE_CLASS_PHONE);
                    // Both watchers are removed before one is added, so repeated calls never stack
                    // duplicate watchers.
                    etUserName.removeTextChangedListener(otherTextWatcher);
                    etUserName.removeTextChangedListener(phoneNumTextWatcher);
                    etUserName.addTextChangedListener(phoneNumTextWatcher);
                    // Setting the text fires the attached watcher, which refreshes the hint and
                    // the button state.
                    etUserName.setText(currentUser.getPhoneNumber());
                    tvAreaCode.setText(currentUser.getAreaCode().getCode());
                    tvAreaCode.setTag(currentUser.getAreaCode().getRealCode());
                } else {
                    tvLoginType.setTag("email"); // tv_login_type标签(作为判断用户登录类型)
                    etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
                    etUserName.removeTextChangedListener(phoneNumTextWatcher);
                    etUserName.removeTextChangedListener(otherTextWatcher);
                    etUserName.addTextChangedListener(otherTextWatcher);
                    etUserName.setText(userName);
                }
            }
            if (!TextUtils.isEmpty(password)) {
                etPassword.setText(password);
            }
            // Re-derives the mode from checkEmail alone, so a name that is neither valid email nor
            // phone ends up in phone mode.
            showViewByNameType(userName);
            setLoginBtnEnable();
        }
    }

    /**
     * 根据用户名显示不同的视图样式（编辑框与按钮对应出现）
     *
     * @param userName
     */
    private void showViewByNameType(String userName) {
        // An empty or non-email name falls into the else branch and shows phone mode with the area
        // code visible.
        if (StringUtils.hasLength(userName) && StringUtils.checkEmail(userName)) {// 输入框输入是邮箱
            tvAreaCode.setVisibility(View.GONE);
            tvEmail.setVisibility(View.VISIBLE);
            tvLoginType.setTag("email");// 设置tvLoginType标识
            tvLoginType.setText(R.string.login_type_phone);
        } else {
            tvAreaCode.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.GONE);
            tvLoginType.setTag("phone");// 设置tvLoginType标识
            tvLoginType.setText(R.string.login_type_email);
        }
        setLoginHint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the name with its dashes and spaces removed; setData reads the same keys back.
        outState.putString("userName", getUserName());
        outState.putString("password", etPassword.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Refills the fields and the mode from the saved keys before the framework restores view
        // state.
        setData(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void findView() {
        super.findView();
        btnLogin = (Button) findViewById(R.id.btn_login);
        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        userNameLayout = (LinearLayout) findViewById(R.id.ll_username);
        etUserName = (EditText) findViewById(R.id.et_username);
        // Both watchers wrap the account field; ExPwdTextWatcher is reused here for non-phone
        // input.
        phoneNumTextWatcher = new ExTextWatcher(etUserName);
        otherTextWatcher = new ExPwdTextWatcher(etUserName);
        // Starts in text input to match the initial "email" tag set below.
        etUserName.setInputType(InputType.TYPE_CLASS_TEXT);

        etPassword = (EditText) findViewById(R.id.et_password);
        ivClearUserName = (ImageView) findViewById(R.id.iv_clear_user);
        ivClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        ivHistoryUser = (ImageView) findViewById(R.id.iv_history_user);
        // The tag, "down" or "up", tracks the arrow icon; showHistoryUserList sets it to "up" and
        // onDismiss sets it back.
        ivHistoryUser.setTag("down");
        tvPasswordForget = (TextView) findViewById(R.id.tv_password_forget);

        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvAreaCode = (TextView) findViewById(R.id.iv_login_area_code);
        tvLoginType = (TextView) findViewById(R.id.iv_login_type);
        tvLoginType.setTag("email");// tv_login_type标签(作为判断用户登录类型)

    }

    @Override
    protected void setListener() {
        super.setListener();
        rlLogin.setOnClickListener(this);
        ivHistoryUser.setOnClickListener(this);

        ivClearUserName.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);

        etUserName.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);

        // The initial watcher matches the initial email mode.
        etUserName.addTextChangedListener(otherTextWatcher);
        // The password field has its own watcher; every edit refreshes the clear icons, the hint
        // and the button state.
        etPassword.addTextChangedListener(new ExPwdTextWatcher(etPassword));
        btnLogin.setOnClickListener(this);
        tvPasswordForget.setOnClickListener(this);
        tvAreaCode.setOnClickListener(this);
        tvLoginType.setOnClickListener(this);

        // Installs the title tap handler that can open the environment picker.
        changeLoginCondition(); // 隐藏登录模式

    }

    @Override
    protected void onTvLeftClick() {

        // The top-bar back control and the hardware back key both go to MarketingPromotionActivity
        // with CLEAR_TOP and finish this screen.
        Intent intent = new Intent(LoginActivity.this, MarketingPromotionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(LoginActivity.this, MarketingPromotionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
        // Runs for every key, including after the back case has already finished the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // 防止在登陆过程中重复点击
                if (Utils.isFastDoubleClick()) {
                    logger.error("Login button click double");
                    return;
                }

                // Hides the keyboard before the request so it does not stay up over the progress
                // dialog.
                ViewHelper.retractKeyboard(this);
                goLogin();
                break;
            case R.id.rl_login:
                ViewHelper.retractKeyboard(this);
                // Tapping the background hides both clear icons and moves focus off the fields.
                resetViewState();
                break;
            case R.id.iv_clear_user:
                // Clearing the field fires the watcher, which also disables the button.
                etUserName.setText(null);
                setLoginHint();
                break;
            case R.id.iv_clear_password:
                etPassword.setText(null);
                break;
            case R.id.iv_history_user:
                showHistoryUserList();
                break;
            case R.id.tv_password_forget:
                ViewHelper.retractKeyboard(this);
                // 点击忘记密码，跳转到忘记密码账户唯一确认界面
                Intent intent = new Intent(this, ForgetPasswordAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_login_area_code:// 显示区号AlertDialog
                showAreaDialog();
                break;
            case R.id.iv_login_type:
                switchLoginType();

                break;
        }

    }

    /**
     * 切换登录方式
     *
     */
    private void switchLoginType() {
        // Flips the mode. If the account field is empty, it prefills from the first history entry
        // that fits the new mode; otherwise it keeps the current text and re-sets it through the
        // new watcher.
        String loginType = (String) tvLoginType.getTag();
        if (loginType.equals("phone")) {// 当前是手机号登录，则切换到邮箱登录
            tvAreaCode.setVisibility(View.GONE);
            tvEmail.setVisibility(View.VISIBLE);
            tvLoginType.setTag("email");
            tvLoginType.setText(R.string.login_type_phone);
            etUserName.setHint(R.string.login_account_email_hint);
            etUserName.removeTextChangedListener(phoneNumTextWatcher);
            etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
            etUserName.addTextChangedListener(otherTextWatcher);

            // The history list is newest first, so the most recent email account is chosen.
            if (!StringUtils.hasLength(getUserName())) {
                List<Login> userList = getHistoryUser();
                if (userList != null && userList.size() > 0) {
                    for (Login user : userList) {
                        if (StringUtils.checkEmail(user.getUserName())) {
                            etUserName.setText(user.getUserName());
                            etPassword.setText(user.getPassword());
                            break;
                        }
                    }
                }
            } else {
                etUserName.setText(getUserName());
                // Moves the cursor to the end, since setText would otherwise leave it at the
                // start.
                etUserName.setSelection(etUserName.getText().toString().length());
            }
        } else {// 当前是邮箱登录，则切换到手机号登录
            tvAreaCode.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.GONE);
            tvLoginType.setTag("phone");
            tvLoginType.setText(R.string.login_type_email);
            etUserName.setHint(R.string.login_account_phone_hint);
            etUserName.removeTextChangedListener(otherTextWatcher);
            etUserName.setInputType(InputType.TYPE_CLASS_PHONE);
            etUserName.addTextChangedListener(phoneNumTextWatcher);
            if (!StringUtils.hasLength(getUserName())) {
                List<Login> userList = getHistoryUser();
                if (userList != null && userList.size() > 0) {
                    for (Login user : userList) {
                        if (StringUtils.checkMobile(user.getUserName())) {
                            // Fills the area-code text and tag from the stored entry, so later
                            // validation and login-name building use that entry's code.
                            tvAreaCode.setText(user.getAreaCode().getCode());
                            tvAreaCode.setTag(user.getAreaCode().getRealCode());
                            etUserName.setText(user.getPhoneNumber());
                            etPassword.setText(user.getPassword());
                            break;
                        }
                    }
                }
            } else {
                // Re-set so that the phone watcher just attached sees the existing text.
                etUserName.setText(getUserName());
            }
        }
        setLoginHint();
        setLoginBtnEnable();
    }

    /**
     * Builds the list from two parallel resource arrays indexed together, skipping entries whose
     * code is empty; the area_code array must be at least as long as area_name. A new dialog is
     * created on each call, and onItemClick reads it back from dialogArea.
     */
    private void showAreaDialog() {
        List<PhoneAreaCode> phoneAreaCodeList = new ArrayList<PhoneAreaCode>();
        String[] areaNames = getResources().getStringArray(R.array.area_name);
        String[] areaCodes = getResources().getStringArray(R.array.area_code);
        for (int i = 0; i < areaNames.length; i++) {
            if (!TextUtils.isEmpty(areaCodes[i])) {
                phoneAreaCodeList.add(new PhoneAreaCode(areaNames[i], areaCodes[i]));
            }
        }

        dialogArea = new AreaListDialogFragment();
        dialogArea.setAdapter(new AreaAdapter(phoneAreaCodeList, R.layout.area_code_list_item));
        dialogArea.setOnItemClickListener(this);
        dialogArea.show(getFragmentManager(), "registerAreaDialog");
    }

    /**
     * 登录操作
     */
    private void goLogin() {
        // getUserName has already removed dashes and spaces; only the surrounding whitespace is
        // trimmed here.
        String username = StringUtils.trimWhitespace(getUserName());
        String password = StringUtils.trimWhitespace(etPassword.getText().toString());

        if (!StringUtils.hasLength(username)) {
            logger.error("username is null");
            Utils.showToast(R.string.login_error_account_empty);
            return;
        }
        if (!StringUtils.hasLength(password)) {
            logger.error("No input password");
            Utils.showToast(R.string.login_error_password_empty);
            return;
        }

        // In phone mode the area code and the number are validated together; failing input shows a
        // toast and sends nothing.
        if (tvLoginType.getTag().equals("phone")) {
            if (!StringUtils.checkMobile(tvAreaCode.getText().toString(), username)) {
                logger.error("Type is phone, but input is not -> loginType = " + tvLoginType.getTag()
                        + "; areaCode = " + tvAreaCode.getText().toString() + "; username = " + username);
                Utils.showToast(R.string.login_error_not_phone_number);
                return;
            }
        } else if (tvLoginType.getTag().equals("email")) {
            if (!StringUtils.checkEmail(username)) {
                logger.error("Type is email, but input is not -> loginType = " + tvLoginType.getTag()
                        + "; username = " + username);
                Utils.showToast(R.string.login_error_not_email);
                return;
            }
        }

        // 根据用户名显示不同的视图样式（编辑框与按钮对应出现）
        showViewByNameType(username);

        // For phone mode with any displayed code other than "+86", the tag's real code is put in
        // front of the number; "+86" numbers are sent bare.
        String loginName = username;
        // 手机号登录且区号不是+86时，将区号与手机号拼接作为用户名
        if (tvLoginType.getTag().equals("phone") && !tvAreaCode.getText().equals("+86")) {
            loginName = ((String) tvAreaCode.getTag()).concat(username);
        }
        // 执行登录任务
        try {
            // Exceptions from building the request are printed and swallowed, and the screen stays
            // as it is.
            execLoginTask(loginName, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据用户类型（邮箱账号/手机号）设置不同的登录提示语
     */
    private void setLoginHint() {
        // Any tag other than "email" gets the phone hint.
        String loginType = (String) tvLoginType.getTag();
        if (loginType.equals("email")) {
            etUserName.setHint(R.string.login_account_email_hint);
        } else {
            etUserName.setHint(R.string.login_account_phone_hint);
        }
    }

    /**
     * 恢复视图原始状态
     */
    private void resetViewState() {
        ivClearUserName.setVisibility(View.GONE);
        ivClearPassword.setVisibility(View.GONE);

        rlLogin.requestFocus();
    }

    private String getUserName() {
        // Every read of the account field goes through this method. For example, "138-0000 0000"
        // becomes "13800000000".
        return etUserName.getText().toString().replaceAll("\\-", "").replaceAll(" ", "");
    }

    /**
     * Watchers and the area-code picker pass a null view, which skips the icon logic and only
     * refreshes the hint and the button.
     */
    private void displayOperationTag(View v, boolean hasFocus) {

        if (v != null) {
            // 显示/隐藏登录界面中的清除账户名和密码的图标
            switch (v.getId()) {
                case R.id.et_username:
                    String userName = getUserName();
                    String trimUserName = userName.trim();

                    // The username clear icon stays visible only while the field both has text and
                    // has focus.
                    if (StringUtils.hasLength(trimUserName)) {
                        ivClearUserName.setVisibility(View.VISIBLE);
                        if (hasFocus) {
                            ivClearPassword.setVisibility(View.GONE);
                            ivClearUserName.setVisibility(View.VISIBLE);
                        } else {
                            ivClearUserName.setVisibility(View.GONE);
                        }
                    } else {
                        // Emptying the account field also wipes the password.
                        etPassword.setText(null);
                        ivClearUserName.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_password:
                    String password = etPassword.getText().toString();
                    if (StringUtils.hasLength(password)) {
                        ivClearPassword.setVisibility(View.VISIBLE);
                        if (hasFocus) {
                            ivClearUserName.setVisibility(View.GONE);
                            ivClearPassword.setVisibility(View.VISIBLE);
                        } else {
                            ivClearPassword.setVisibility(View.GONE);
                        }
                    } else {
                        ivClearPassword.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        setLoginHint();
        setLoginBtnEnable();
    }

    /**
     * 设置登录按钮可点击(必须同时满足条件：输入合法账号和合法密码)
     */
    private void setLoginBtnEnable() {
        // The button turns on only when both fields are non-empty and the name passes the check
        // for the current mode, including the area code in phone mode.
        String username = getUserName().trim();
        String password = etPassword.getText().toString().trim();

        boolean isEnable = false;
        if (StringUtils.hasLength(username) && StringUtils.hasLength(password)) {

            if ((tvLoginType.getTag().equals("email") && StringUtils.checkEmail(username))
                    || (tvLoginType.getTag().equals("phone") && StringUtils.checkMobile(tvAreaCode
                    .getText().toString(), username))) {
                isEnable = true;
            }
        }
        btnLogin.setEnabled(isEnable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered only on the two EditTexts, so the cast holds. The cursor is moved to the end
        // on every focus change.
        EditText et = ((EditText) v);
        et.setSelection(et.getText().length());
        displayOperationTag(v, hasFocus);
    }

    private void showHistoryUserList() {
        // Prevents a second opening while the popup is already showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (ivHistoryUser.getTag().equals("down")) {
            ivHistoryUser.setImageResource(R.mipmap.icon_more_up);
            ivHistoryUser.setTag("up");
        }

        final List<Login> userList = getHistoryUser();
        // The popup is shown only when stored logins exist.
        if (userList != null && userList.size() > 0) {
            if (contentView == null) {
                contentView = (LinearLayout) View.inflate(this, R.layout.history_user, null);
            }

            if (lvHistoryUser == null) {
                lvHistoryUser = (ListView) contentView.findViewById(R.id.lv_history_user);
            }
            if (popupWindow == null) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // The popup spans the full display width and wraps its content height.
                popupWindow = new PopupWindow(contentView, wm.getDefaultDisplay().getWidth(),
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // 监听PopupWindow消失
                popupWindow.setOnDismissListener(this);
            }

            // The adapter is built once over the cached history list; later openings only notify
            // it of changes.
            if (adapter == null) {
                adapter = new HistoryUserAdapter(this, userList);
                adapter.setDeleteUserObserver(new HistoryUserAdapter.DeleteUserObserver() {

                    @Override
                    public void onUserDeleted(String userName) {
                        // Clears the fields when the deleted account is the one currently entered.
                        clearUserNamePassword(userName);
                    }

                    @Override
                    public void onConfirmDelete() {
                        popupWindow.dismiss();
                    }
                });
                lvHistoryUser.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // A new item listener is set on each opening over the current list, so positions line
            // up with the adapter's data.
            lvHistoryUser.setOnItemClickListener(new OnUserItemClickListener(userList));

            popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
            popupWindow.setOutsideTouchable(false); // 设置PopupWindow点击外部不消失
            // A non-null background drawable is set together with focusable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.PopupAnimation_top_in_out);
            // Anchored directly below the account row.
            popupWindow.showAsDropDown(userNameLayout);

        }
    }

    /**
     * Matches with endsWith, so deleting "+8613800000000" also clears a field that shows
     * "13800000000". The arrow is hidden once the list adapter reports zero items.
     */
    public void clearUserNamePassword(String value) {
        String userName = getUserName().trim();
        if (StringUtils.hasLength(userName)) {
            if (value.endsWith(userName)) {
                etUserName.setText(null);
                etPassword.setText(null);
                if (((String) tvLoginType.getTag()).equals("phone")) {
                    etUserName.setHint(R.string.login_account_phone_hint);
                } else {
                    etUserName.setHint(R.string.login_account_email_hint);
                }

                ListAdapter la = lvHistoryUser.getAdapter();
                if (la != null) {
                    int count = la.getCount();
                    if (count == 0) {
                        ivHistoryUser.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * 执行登录请求
     *
     * @param username
     * @param password
     * @throws Exception
     */
    private void execLoginTask(String username, String password) throws Exception {
        // A masked password is logged when one is present.
        if (!StringUtils.hasLength(username) || !StringUtils.hasLength(password)) {
            logger.error("username is " + username + "; password is "
                    + (StringUtils.hasLength(password) ? "******" : password) + "; They all can not be null");
            return;
        }
        logger.debug("username is " + username);
        // Every result path below dismisses this progress dialog.
        Utils.showDialog(this, false);
        if (loginRequestResult != null) {
            // Cancels any earlier login still pending, so only the newest request's callbacks are
            // expected.
            loginRequestResult.cancle();
        }

        // Strips a leading +86, and a leading 86 unless the name is a valid email. For example,
        // "8613800000000" becomes "13800000000". The plus sign is escaped because replaceFirst
        // takes a regex.
        if (username.startsWith("+86")) {
            username = username.replaceFirst("\\+86", "");
        } else if (username.startsWith("86") && !StringUtils.checkEmail(username)) {
            username = username.replaceFirst("86", "");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("pwd", password);

        // The response is parsed as Result<Login>, and the action is taken from the act_login
        // string. Each method below is one outcome passed to the login callback.
        loginRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<Login>>() {
                }.getType(), R.string.act_login, params,
                new LoginCallback.OnResultCheckListener() {

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void responseError(int resultCode, String errMsg) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void error() {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void forwardMain() {
                        // Stops when the stored user id converts to an empty string.
                        if (!StringUtils.hasLength(String.valueOf(DataUtils.getUserId()))) {
                            Utils.dismissDialog();
                            return;
                        }
                        // The finished login handle is cancelled and cleared before the base-data
                        // request begins.
                        if (loginRequestResult != null) {
                            loginRequestResult.cancle();
                            loginRequestResult = null;
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", String.valueOf(DataUtils.getUserId()));
                        baseDataRequestResult = HttpRequestProxy
                                .getInstance()
                                .request(new TypeToken<Result<BaseData>>() {
                                }.getType(), R.string.act_get_base_data, params,
                                        new GetBaseDataCallback.OnResultCheckListener() {

                                            @Override
                                            public void success() {
                                                Utils.dismissDialog();
                                                Intent intent = new Intent(LoginActivity.this,
                                                        MainPagerIndicatorActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void success(BaseData data) {
                                                // This overload only closes the progress dialog.
                                                Utils.dismissDialog();
                                            }

                                            @Override
                                            public void serverFailure(RetrofitError error) {
                                                Utils.dismissDialog();
                                            }

                                            @Override
                                            public void responseError(int resultCode, String errMsg) {
                                                Utils.dismissDialog();
                                            }

                                            @Override
                                            public void error() {
                                                Utils.dismissDialog();
                                            }
                                        }, true);
                    }

                    @Override
                    public void forwardRegister() {
                        Utils.dismissDialog();
                        // Sends the user to finish company registration, passing the screen title
                        // as an extra.
                        Intent intent = new Intent(LoginActivity.this, RegisterSubmitActivity.class);
                        intent.putExtra("title", getString(R.string.company_info_complete));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void forwardChooseTenant(Login user) {
                        Utils.dismissDialog();

                        // Passes the logged-in user and this class name to the tenant chooser.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("login", user);
                        bundle.putString("calling_activity", LoginActivity.class.getName());

                        Intent intent = new Intent(LoginActivity.this, ChooseTenantActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);

                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void success(Login user) {
                        Utils.dismissDialog();
                    }

                }, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels both pending requests and closes the shared progress dialog before the activity
        // is torn down.
        if (loginRequestResult != null) {
            loginRequestResult.cancle();
        }

        if (baseDataRequestResult != null) {
            baseDataRequestResult.cancle();
        }

        Utils.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the chosen code's text and real code, then refreshes the button, since phone
        // validation depends on the area code.
        dialogArea.dismiss();
        tvAreaCode.setText(dialogArea.getAdapter().getItem(position).getCode());
        tvAreaCode.setTag(dialogArea.getAdapter().getItem(position).getRealCode());
        displayOperationTag(null, true);
    }

    /**
     * A PhoneNumberTextWatcher for the account field that refreshes the icons, hint and button
     * after each change.
     */
    private final class ExTextWatcher extends PhoneNumberTextWatcher {

        private EditText view;

        public ExTextWatcher(EditText view) {
            super(view, 0);
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The superclass handles the number first, then the screen state is refreshed.
            super.onTextChanged(s, start, before, count);
            displayOperationTag(null, true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    }

    /**
     * Refreshes the screen state after each text change; its other two callbacks do nothing.
     */
    private final class ExPwdTextWatcher implements TextWatcher {

        private EditText view;

        public ExPwdTextWatcher(EditText view) {
            super();
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            displayOperationTag(null, true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

    }

    /**
     * Public and null-safe, for closing the history popup from elsewhere.
     */
    public void dismisPopupWindow() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        if (ivHistoryUser != null) {
            ivHistoryUser.setImageResource(R.mipmap.icon_more_down);
            ivHistoryUser.setTag("down");
        }
    }

    /**
     * Fills the fields from the tapped history entry. The position indexes the list given at
     * construction, which is the list the adapter shows.
     */
    class OnUserItemClickListener implements AdapterView.OnItemClickListener {

        private List<Login> items;

        public OnUserItemClickListener(List<Login> historyLoginList) {
            items = historyLoginList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            popupWindow.dismiss();
            final Login login = items.get(position);

            // A phone entry restores its area code and number under the phone watcher; any other
            // entry goes in as text under the other watcher.
            if (StringUtils.checkMobile(login.getUserName())) {
                tvAreaCode.setText(login.getAreaCode().getCode());
                tvAreaCode.setTag(login.getAreaCode().getRealCode());

                tvLoginType.setTag("phone"); // tv_login_type标签(作为判断用户登录类型)
                etUserName.setInputType(InputType.TYPE_CLASS_PHONE);
                etUserName.removeTextChangedListener(otherTextWatcher);
                etUserName.removeTextChangedListener(phoneNumTextWatcher);
                etUserName.addTextChangedListener(phoneNumTextWatcher);
                etUserName.setText(login.getPhoneNumber());

            } else {
                tvLoginType.setTag("email"); // tv_login_type标签(作为判断用户登录类型)
                etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
                etUserName.removeTextChangedListener(phoneNumTextWatcher);
                etUserName.removeTextChangedListener(otherTextWatcher);
                etUserName.addTextChangedListener(otherTextWatcher);
                etUserName.setText(login.getUserName());
            }

            etPassword.setText(login.getPassword());
            // Moves the cursor to the length of the cleaned name.
            etUserName.setSelection(getUserName().length());

            // Recomputes the mode from checkEmail after the fields are filled.
            showViewByNameType(login.getUserName());
            setLoginBtnEnable();
        }

    }

    private void changeLoginCondition() {
        // The first tap opens a 4-second window. Within it, the eighth tap finds count at 7, which
        // is above 6, and opens the environment list; count then drops to 0 and is raised to 1 by
        // the tap.
        getTopbarTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBackground) {
                    isBackground = true;
                    // The delayed message closes the window 4000 ms after the first tap and resets
                    // the tap count.
                    new Handler(getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            isBackground = false;
                            count = 0;
                        }
                    }.sendEmptyMessageDelayed(0, 4000);
                } else {
                    if (count > 6) {
                        showLoginList();
                        count = 0;
                    }
                }
                count++;
            }
        });
    }

    /**
     * Window flag and tap counter shared by the title tap handler and its timer.
     */
    private boolean isBackground = false;
    private int count = 0;

    /**
     * The labels and the Config.Web values are parallel arrays, so a clicked position picks the
     * matching environment.
     */
    private void showLoginList() {
        String[] arr = new String[] {
                "开发环境", "测试环境", "正式环境", "模拟环境"
        };

        final Config.Web[] configWebs = new Config.Web[] {
                Config.Web.dev, Config.Web.test, Config.Web.release, Config.Web.simulate
        };
        List<DialogItemWithColorAdapter.ItemWithColor> datas = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();

        for (int i = 0; i < arr.length; i++) {
            // Every entry gets the same background color.
            datas.add(new DialogItemWithColorAdapter.ItemWithColor(arr[i], R.color.dialog_bg_normal));
        }

        final ListDialog mDialog = new ListDialog(this);
        mDialog.setAdapter(new DialogItemWithColorAdapter(this, datas));
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Changes the static default environment for the process; nothing here persists
                // the choice.
                Config.Web.DEFAULT = configWebs[position];
            }
        });

        // Keeps the dialog from closing on outside touches.
        mDialog.setResetDiglogListener(new ListDialogFragment.ResetDialog() {
            @Override
            public void callBackDialog(Dialog dialog) {
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                }
            }
        });
        mDialog.show();
    }

}
