/*
 * Drives the login page of the login pager: it prefills the account fields from an incoming bundle
 * or the stored login history, checks input, and sends either a login request or, for experience
 * type 101, a registration request. Views are bound in onCreateView, while the DAO, host activity
 * and prefill are set up in onActivityCreated, so setExperienceType must be called before
 * onCreateView for the button text to follow it. Request handles are kept in fields so a newer
 * request or onDestroyView can cancel the older one. Login outcomes come back through callbacks
 * that open the main, tenant-choice or company-completion screens, or show error dialogs.
 */
package com.elvania.crm.fragment.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.ChooseTenantActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.activity.login.PrivatePolicyActivity;
import com.elvania.crm.activity.login.RegisterSubmitActivity;
import com.elvania.crm.activity.login.ServiceTermsActivity;
import com.elvania.crm.adapter.HistoryUserAdapter;
import com.elvania.crm.checkoutinfo.CheckoutInfoModule;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.GetBaseDataCallback;
import com.elvania.crm.retrofit.callback.LoginCallback;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.LoginDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.login.LoginUtil;
import com.elvania.crm.widget.LoginViewPager;
import com.elvania.crm.widget.PhoneNumberTextWatcher;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class LoginFragment extends BaseLoginFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Instance logger; request failures caught in login paths are written here at debug or error
     * level as a stack trace string.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private static final int RC_SETTINGS_SCREEN = 125;

    /**
     * Host activity cast in onActivityCreated; the pager navigation in onClick and
     * forwardPasswordReget depends on its PreLoginActivity methods.
     */
    private PreLoginActivity activity;

    private LoginViewPager viewPager;

    private LoginDaoImpl loginDao;
    /**
     * Login history cached by getHistoryUser and sorted newest first; it stays null until that
     * method runs with a DAO present, and showHistoryUserList reads this field directly rather
     * than reloading.
     */
    private List<Login> historyLoginList = null;

    private LinearLayout rootView;
    private LinearLayout userNameLayout;
    private EditText etUserName;
    private ImageView ivClearUserName;
    private EditText etPassword;
    private ImageView ivClearPassword;
    private ImageView ivHistoryUser;
    private CheckBox ivDisplayPwd;
    private CheckBox cbAgree;
    private Button btnLogin;
    private TextView tvExperience;
    private TextView tvRegetPwd;

    private TextView tvProtocolTips;
    private TextView tvRegister;


    //单点登录
    private boolean mDialogShow = false;
    /**
     * Mode flag set by setExperienceType: 100 and 101 lock the username field and hide the side
     * links, 101 also turns the main button into registration, and the value is sent as a login
     * parameter; -1 means the normal login.
     */
    private int experienceType = -1;
    //弹出框当前显示的人员数据
    private LinearLayout contentView; //用户信息的LinearLayout
    /**
     * The popup's content view, list and adapter are built once on first display and reused on
     * later displays.
     */
    private ListView lvHistoryUser;     //历史登录人ListView
    private PopupWindow popupWindow; //弹出PopupWindow
    private HistoryUserAdapter adapter;

    /**
     * Handles of in-flight requests; each new request cancels the previous handle of the same kind
     * before replacing it.
     */
    private RequestResult<Login> loginRequestResult;
    private RequestResult<String> registerRequestResult;
    private RequestResult<BaseData> baseDataRequestResult;

    /**
     * Created in onActivityCreated and used after a login succeeds, so a login callback that
     * arrives before that point would find it null.
     */
    private CheckoutInfoModule checkoutInfoModule;


    /**
     * Inflates the layout and binds all views and listeners; the prefill is deferred to
     * onActivityCreated because it needs the DAO and the host activity's intent.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    protected void setListener() {

    }

    /**
     * Order matters: the DAO must be set before refreshData, which returns early when it is null,
     * and the experience UI lock runs after the prefill so it acts on the filled fields.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (PreLoginActivity) getActivity();
        viewPager = (LoginViewPager) activity.findViewById(R.id.view_pager_login);
        // If the DAO cannot be created the error is only printed, loginDao stays null, and
        // refreshData then does nothing, leaving the fields empty.
        try {
            loginDao = (LoginDaoImpl) DBHelper.getInstance().getDao(Login.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The host activity's intent extras seed the prefill, for example a userName, password or
        // kickout flag.
        refreshData(activity.getIntent().getExtras());
        deaExperienceLoginUi();
        checkoutInfoModule = new CheckoutInfoModule(getActivity());
    }


    /**
     * 检查是否被踢掉
     * @param kickout 是否被提出
     */
    private void checkKickout(boolean kickout) {
        // Shows the forced-offline notice only when kicked out and no such dialog is already up;
        // the flag is set before showing and stays set in this class, so later kickout bundles for
        // this instance show nothing.
        if(kickout && !mDialogShow) {
            mDialogShow = true;
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setCenter(true);
            dialog.setmCancelText("");
            dialog.setMessageText("您的帐号在另一个地点登录，您被迫下线。\n如果这不是您本人的操作，那么您的密码可能已泄露。\n建议您修改密码。");
            // Both buttons get a listener that only dismisses the dialog; the cancel text is set
            // empty.
            dialog.setShowConfirm(new ConfirmKickListener(dialog));
            dialog.setmCancelClickListener(new ConfirmKickListener(dialog));
            dialog.show();
        }
    }

    /**
     * 登录操作
     */
    private void loginTask() {
        // The username goes through getUserName so hyphens and spaces are already stripped; any
        // exception from building the request is logged and swallowed, so the user sees no error
        // for it.
        try {
            execLoginTask(getUserName(), etPassword.getText().toString());
        } catch (Exception e) {
            logger.debug(Utils.getStackTrace(e));
        }
    }

    /**
     * Fills the fields from the prepared bundle; with a null bundle nothing changes and the fields
     * stay as refreshData cleared them.
     */
    private void initData(Bundle bundle) {
        if (bundle != null) {
            String userName = bundle.getString("userName");
            if (!TextUtils.isEmpty(userName)) {
                etUserName.setText(StringUtils.formatMobileNumberMode01(userName));
            }
            String password = bundle.getString("password");
            if (!TextUtils.isEmpty(password)) {
                etPassword.setText(password);
            }
            // Setting text fires the text watchers, but the button state is recomputed here anyway
            // so it matches the prefill, then the kickout flag is checked, defaulting to false
            // when absent.
            setLoginBtnEnable();
            checkKickout(bundle.getBoolean("kickout", false));
        }
    }

    /**
     * 填入上次登录人信息
     *
     * @param user   上次登录人
     * @param bundle 传入登录信息
     * @return
     */
    private Bundle loginLastUser(Login user, Bundle bundle) {
        // Builds a fresh bundle holding the last user's credentials, then copies the caller's
        // bundle over it so any key the caller supplied wins; for example, a bundle with only
        // kickout=true gives the last user's name and password plus kickout. With no last user the
        // caller's bundle is returned unchanged, possibly null.
        if (user != null) {
            Bundle _bundle = new Bundle();
            _bundle.putString("userName", user.getUserName());
            _bundle.putString("password", user.getPassword());
            if (bundle != null) {
                _bundle.putAll(bundle);
            }
            return _bundle;
        }
        return bundle;
    }

    /**
     * 设置上次登录人数据
     *
     * @param bundle 传入登录信息
     */
    @Override
    public void refreshData(Bundle bundle) {
        // Returns early until both the views and the DAO exist, so calls made before
        // onActivityCreated or after a failed DAO lookup are ignored.
        if (etPassword == null || etUserName == null || ivHistoryUser == null || loginDao == null) return;
        // Fields are cleared first so stale input never mixes with the new prefill.
        etUserName.setText(null);
        etPassword.setText(null);
        // The history arrow is only ever made visible here, never hidden, when the history has at
        // least one entry.
        Login lastUser = loginDao.getLastUser();
        List<Login> allLoginUser = getHistoryUser();
        if (allLoginUser != null && allLoginUser.size() > 0) {
            ivHistoryUser.setVisibility(View.VISIBLE);
        }
        if (bundle != null) {
            String username = bundle.getString("userName");
            String password = bundle.getString("password");
            // A name without a password is completed from history: the first stored login whose
            // name equals it exactly supplies the password, written back into the caller's bundle.
            // If nothing matches, the bundle goes through unchanged and only the name is filled.
            if (StringUtils.hasLength(username) && !StringUtils.hasLength(password)) {
                if (allLoginUser != null && allLoginUser.size() > 0) {
                    for (Login login : allLoginUser) {
                        if (null == login) continue;
                        String userName1 = login.getUserName();
                        if (StringUtils.hasLength(userName1)) {
                            if (username.equals(userName1)) {
                                String password1 = login.getPassword();
                                bundle.putString("password", password1);
                                break;
                            }
                        }
                    }
                }
            } else {
                // In every other case, including a bundle that already has both name and password,
                // the last user is merged under the bundle's values.
                bundle = loginLastUser(lastUser, bundle);
            }
        } else {
            bundle = loginLastUser(lastUser, bundle);
        }
        initData(bundle);
    }


    /**
     * 设置左侧下拉箭头图标是否显示
     *
     * @param visible
     */
    public void setHistoryArrowImageViewVisible(int visible) {
        // In experience modes 100 and 101 the arrow is always hidden whatever is passed; otherwise
        // the requested visibility applies only when there is at least one history entry, so with
        // no history the arrow is left as it is.
        if (experienceType == 100 || experienceType == 101) {
            ivHistoryUser.setVisibility(View.GONE);
        } else {
            if (ivHistoryUser != null && getHistoryUser() != null && getHistoryUser().size() > 0) {
                ivHistoryUser.setVisibility(visible);
            }
        }
    }

    /**
     * 查询登录用户历史记录
     *
     * @return
     */
    private List<Login> getHistoryUser() {
        // Loads and sorts the history only on the first call; later calls return the same cached
        // list even if the DAO data changed since.
        if (historyLoginList == null && loginDao != null) {
            historyLoginList = loginDao.getAllData();
            if (historyLoginList != null && !historyLoginList.isEmpty()) {
                // Sorts by update time descending, with null times placed last. For example, with
                // times 5 and 9 the comparator returns 9.compareTo(5) > 0, so 9 comes first; a
                // null on the left returns 1 and a null on the right returns -1.
                Collections.sort(historyLoginList, new Comparator<Login>() {
                    @Override
                    public int compare(Login lhs, Login rhs) {

                        Long d1 = lhs.getUpdateTime();
                        Long d2 = rhs.getUpdateTime();
                        if (null == d1 || null == d2) {
                            return null == d1 ? (null == d2 ? 0 : 1) : -1;
                        }
                        return d2.compareTo(d1);
                    }

                });
            }
        }
        return historyLoginList;
    }

    /**
     * Binds views and listeners; it reads experienceType to choose the button text, so the type
     * must be set before the view is created.
     */
    private void initView(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.root_view_login);
        rootView.setOnClickListener(this);
        userNameLayout = (LinearLayout) view.findViewById(R.id.ll_username);
        // 用户手机号码
        etUserName = (EditText) view.findViewById(R.id.et_username);
        etUserName.setOnFocusChangeListener(this);
        // afterTextChanged and beforeTextChanged are overridden as empty, so only the parent
        // watcher's onTextChanged runs, followed by a refresh of the login button state.
        etUserName.addTextChangedListener(new PhoneNumberTextWatcher(etUserName, 0) {
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                displayOperationTag(null, true);
            }

        });
        // The input type is forced to plain text after the watcher is attached, which lets the
        // field take email addresses as well as phone numbers.
        etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
        ivClearUserName = (ImageView) view.findViewById(R.id.iv_clear_user);
        ivClearUserName.setOnClickListener(this);
        // 用户密码
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etPassword.setOnFocusChangeListener(this);
        compatibleEtPassword(etPassword);
        // Any password edit refreshes the login button; passing a null view skips the clear-icon
        // logic.
        etPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                displayOperationTag(null, true);
            }
        });
        ivClearPassword = (ImageView) view.findViewById(R.id.iv_clear_password);
        ivClearPassword.setOnClickListener(this);
        ivHistoryUser = (ImageView) view.findViewById(R.id.iv_history_user);
        ivHistoryUser.setOnClickListener(this);
        // The tag records the arrow direction, "down" or "up", and is read by showHistoryUserList
        // and reset when the popup is dismissed.
        ivHistoryUser.setTag("down");
        ivDisplayPwd = (CheckBox) view.findViewById(R.id.iv_display_password);
        ivDisplayPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On the single device model matched by checkHonor20Version the toggle is ignored,
                // matching compatibleEtPassword, which leaves that model's password field at its
                // default input type.
                if (checkHonor20Version()) {
                    return;
                } else {
                    if (isChecked) {
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            }
        });

        // Click handling for every clickable view is routed through onClick by view id.
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvExperience = (TextView) view.findViewById(R.id.btn_experience);
        tvProtocolTips = (TextView) view.findViewById(R.id.protocol_tips);
        tvExperience.setOnClickListener(this);
        tvRegetPwd = (TextView) view.findViewById(R.id.tv_password_reget);
        tvRegetPwd.setOnClickListener(this);
        tvRegister = (TextView) view.findViewById(R.id.btn_register);
        tvRegister.setOnClickListener(this);
        if ("PRD".equals("UAT") || "PRD".equals("VIP"))
            tvExperience.setVisibility(View.GONE);

        // 是否有体验数据
        if (experienceType == 101) {
            btnLogin.setText(R.string.register);
        } else {
            btnLogin.setText(R.string.login);
        }
        // The agreement text is built so its link spans fall on fixed offsets: the opening phrase
        // is 8 characters, so 8 to 12 covers the 4-character service-terms title; the 3-character
        // joiner then puts the 4-character privacy-policy title at 15 to 19.
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append("我已阅读并同意《");
        spanStr.append("服务协议");
        spanStr.append("》及《");
        spanStr.append("隐私政策");
        spanStr.append("》");
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击事件处理
                Intent intent = new Intent(getActivity(), ServiceTermsActivity.class);
                startActivity(intent);
            }
        }, 8, 8 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), PrivatePolicyActivity.class);
                startActivity(intent);
            }
        }, 8 + 7, 8 + 7 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The grey colour span covers the whole text and is added after the link spans.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#8c8c8c")), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        tvProtocolTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocolTips.setText(spanStr);

        cbAgree = (CheckBox) view.findViewById(R.id.cb_agree);
        // The agree box is pre-checked when the stored flag is set; the success paths and
        // goToWelcome set that flag, so a user who has been through them skips the privacy prompt.
        boolean selected = MainApplication.getInstance().getPreferces().getBoolean("isPrivacySelected");
        if (selected) {
            cbAgree.setChecked(true);
        }
    }

    /**
     * Returns true only when Build.MODEL equals the listed model, ignoring case.
     */
    private boolean checkHonor20Version() {
        if ("YAL-AL00".equalsIgnoreCase(Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * 华为20以后的无法进行密码明密文变化，禁止设置密码输入密文
     */
    private void compatibleEtPassword(EditText editText) {
        Log.i("TAG", Build.MODEL);
        // Every other model gets a masked password field; the listed model keeps the type from the
        // layout.
        if (!"YAL-AL00".equalsIgnoreCase(Build.MODEL)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Returns the typed account normalised for sending: emails are kept as typed, and anything
     * else has hyphens and spaces removed, for example "138-1234 5678" becomes "13812345678".
     */
    private String getUserName() {
        String username = etUserName.getText().toString();
        if (StringUtils.checkEmail(username)) return username;
        return username.replaceAll("\\-", "").replaceAll(" ", "");
    }

    /**
     * With a field view it shows that field's clear icon only while the field has text and focus,
     * and hides the other field's icon; with a null view only the login button state is refreshed.
     */
    private void displayOperationTag(View view, boolean hasFocus) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.et_password:
                    MobclickAgent.onEvent(getContext(), "b_Password_input_box");
                    // A non-empty password is first made visible and then hidden again when focus
                    // is lost, so the net effect depends on hasFocus.
                    if (StringUtils.hasLength(etPassword.getText())) {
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
                case R.id.et_username:
                    // The username check uses the normalised value, so input made only of hyphens
                    // or spaces counts as empty.
                    String username = getUserName().trim();
                    if (StringUtils.hasLength(username)) {
                        ivClearUserName.setVisibility(View.VISIBLE);
                        if (hasFocus) {
                            ivClearPassword.setVisibility(View.GONE);
                            ivClearUserName.setVisibility(View.VISIBLE);
                        } else {
                            ivClearUserName.setVisibility(View.GONE);
                        }
                    } else {
                        ivClearUserName.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        // Every path ends by recomputing the login button's enabled state.
        setLoginBtnEnable();
    }

    /**
     * The login button is enabled only when both fields are non-empty after trimming and the
     * normalised username passes the mobile or email check; for example, "abc" with any password
     * leaves it disabled.
     */
    private void setLoginBtnEnable() {
        String username = getUserName().trim();
        String password = etPassword.getText().toString().trim();
        boolean isFill = StringUtils.hasLength(username) && StringUtils.hasLength(password);
        boolean phoneOrEmail = StringUtils.checkMobile(username) || StringUtils.checkEmail(username);
        btnLogin.setEnabled(isFill && phoneOrEmail);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // The cast relies on this listener being registered only on the two EditTexts; the caret
        // is moved to the end of the text on every focus change.
        EditText editText = (EditText) view;
        int position = editText.getText().length();
        editText.setSelection(position);

        displayOperationTag(view, hasFocus);
    }

    /**
     * Hides both clear icons and moves focus to the root layout, which fires the field focus
     * listeners with hasFocus false.
     */
    private void resetViewState() {
        ivClearUserName.setVisibility(View.GONE);
        ivClearPassword.setVisibility(View.GONE);
        rootView.requestFocus();
    }

    /**
     * The three pager branches follow the same steps: pass a bundle to the activity, resize the
     * pager, place the target fragment in slot 2, show slot 2, ask it to load its image code, then
     * push the current index, 2, onto the activity's back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The current normalised account is handed on so the experience page can use it.
            case R.id.btn_experience:
                Bundle experienceBundle = new Bundle();
                experienceBundle.putString("account", getUserName());
                activity.setOperatItem(4, experienceBundle);
                activity.setmLoginPagerAction(true);
                activity.setViewPagerDIFHeight(0.63f, 0.68f, true);
                activity.swpFragmentIndex(2, 3);
                viewPager.setCurrentItem(2);
                ((ExperienceFragment) activity.getTheFragment(3)).loadImagCode();
                activity.getPagerIndexStack().push(viewPager.getCurrentItem());
                break;
            // Registration starts with an empty bundle and fragment index 2.
            case R.id.btn_register:
                Bundle registerBundle = new Bundle();
                activity.setOperatItem(2, registerBundle);
                activity.setmLoginPagerAction(true);
                activity.setViewPagerDIFHeight(0.63f, 0.68f, true);
                activity.swpFragmentIndex(2, 2);
                viewPager.setCurrentItem(2);
                ((RegisterFragment) activity.getTheFragment(2)).loadImagCode();
                activity.getPagerIndexStack().push(viewPager.getCurrentItem());
                break;
            case R.id.tv_password_reget:
                MobclickAgent.onEvent(getContext(), "b_Forget_password");
                forwardPasswordReget();
                break;
            case R.id.btn_login:
                // Login goes ahead only with the agreement box checked; otherwise a dialog asks
                // for consent, and accepting it checks the box and calls login itself.
                if (!checkPrivacyIsSelect()) {
                    showPrivacyDialog();
                    return;
                }
                login();

                break;

            case R.id.iv_history_user:
                showHistoryUserList();
                break;
            case R.id.iv_clear_password:
                etPassword.setText(null);
                break;
            case R.id.iv_clear_user:
                etUserName.setText(null);
                break;
            // A tap on the background hides the keyboard and clears the field focus state.
            case R.id.root_view_login:
                ViewHelper.retractKeyboard(activity);
                resetViewState();
                break;
        }
    }

    /**
     * 执行登录方法
     */
    private void login() {
        // Type 101 sends the fields as a registration; every other type logs in. Exceptions are
        // logged and swallowed.
        try {
            if (experienceType == 101) {
                doExperienceRegister(getUserName(), etPassword.getText().toString());
            } else {
                loginTask();
            }

        } catch (Exception e) {
            logger.debug(Utils.getStackTrace(e));
        }
    }

    /**
     * Consent is read only from the checkbox; the stored preference only sets its initial state.
     */
    private boolean checkPrivacyIsSelect() {
        return cbAgree.isChecked();
    }

    private void showPrivacyDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setmTitleText("提示");
        dialog.setContentView(R.layout.dialog_agree_layout);
        dialog.setmCancelText("取消");
        dialog.setmConfirmText("同意");
        dialog.setCenter(true);
        // Confirming dismisses the dialog, checks the agree box and retries the login, so a second
        // tap on the login button is not needed.
        dialog.setShowConfirm((v) -> {
            dialog.dismiss();
            cbAgree.setChecked(true);
            login();
        });
        dialog.setmCancelClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.show();

        // The blue spans on the appended titles are applied while appending; the later setSpan
        // calls at fixed offsets assume the privacy_2 resource text is 7 characters long, which
        // puts the service title at 7 to 11 and the policy title at 14 to 18.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(getString(R.string.privacy_2));
        spanStr.append(getString(R.string.protocol_service), new ForegroundColorSpan(Color.parseColor("#0092da")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.append(getString(R.string.protocol_and));
        spanStr.append(getString(R.string.protocol_private_policy), new ForegroundColorSpan(Color.parseColor("#0092da")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.append(getString(R.string.protocol_1_end));


        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击事件处理
                Intent intent = new Intent(getContext(), ServiceTermsActivity.class);
                startActivity(intent);
            }
        }, 7, 7 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0092da")), 7, 7 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), PrivatePolicyActivity.class);
                startActivity(intent);
            }
        }, 7 + 7, 7 + 7 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#0092da")), 7 + 7, 7 + 7 + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span text is applied through the dialog's content callback and not directly after
        // show.
        dialog.setContentInitialCompleted(new ConfirmDialog.ContentInitialCompleted() {
            @Override
            public void callback(TextView contentView) {
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(spanStr);
            }
        });
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 展示历史账号
     */
    private void showHistoryUserList() {
        // A second tap while the popup is showing does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        if (ivHistoryUser.getTag().equals("down")) {
            ivHistoryUser.setImageResource(R.mipmap.icon_more_up);
            ivHistoryUser.setTag("up");
        }

        // Uses the cached history field and not getHistoryUser, so nothing shows unless the cache
        // was filled earlier, for example by refreshData; an empty list also shows nothing, though
        // the arrow has already flipped to "up".
        final List<Login> lognUserList = historyLoginList;
        if (lognUserList != null && lognUserList.size() > 0) {
            if (contentView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getBaseContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                contentView = (LinearLayout) inflater.inflate(
                        R.layout.history_user, null);
            }
            if (lvHistoryUser == null) {
                lvHistoryUser = (ListView) contentView
                        .findViewById(R.id.lv_history_user);
            }

            // The popup is sized to the full display width and created once; its dismiss listener
            // restores the down arrow and tag.
            if (popupWindow == null) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // 初始化PopupWinow
                popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (ivHistoryUser != null) {
                            ivHistoryUser.setImageResource(R.mipmap.icon_more_down);
                            ivHistoryUser.setTag("down");
                        }
                    }
                });
            }

            // 判断适配器是否为空
            if (adapter == null) {
                // The adapter is created once, bound to the list captured on the first display;
                // later displays only notify it of changes.
                adapter = new HistoryUserAdapter(getActivity(), lognUserList);
                adapter.setDeleteUserObserver(new HistoryUserAdapter.DeleteUserObserver() {

                    @Override
                    public void onUserDeleted(String username) {
                        // When a deleted entry's name ends with the typed name, both fields are
                        // cleared; the arrow is hidden once the list adapter reports no items
                        // left.
                        String userName = getUserName().trim();
                        if (StringUtils.hasLength(userName) && username.endsWith(userName)) {
                            etUserName.setText(null);
                            etPassword.setText(null);
                            ListAdapter listAdapter = lvHistoryUser.getAdapter();
                            if (listAdapter != null && listAdapter.getCount() == 0) {
                                ivHistoryUser.setVisibility(View.GONE);
                            }
                        }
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
            // 设置点击事件
            lvHistoryUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // The item listener is reattached on each display; the position indexes the
                    // same list the adapter was built with, and picking an entry fills both name
                    // and password.
                    Login login = lognUserList.get(position);
                    etUserName.setText(login.getUserName());
                    etPassword.setText(login.getPassword());
                }
            });

            // The popup takes focus and ignores outside touches, with an empty bitmap drawable as
            // its background.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.PopupAnimation_top_in_out);
            // 列表高度（dp）：每项一行，加上输入框一行和分隔线
            float itemHeight = lognUserList.size() * 46.67f + 46.67f + 3.0f;
            // The height in dp is one 46.67 row per entry, plus one row for the input line, plus 3
            // for the dividers; for 2 entries that is 143.01 dp, about 286 px at density 2. The
            // negative y offset lifts the drop-down by that amount from the username layout.
            int y2 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, getResources().getDisplayMetrics()));
            popupWindow.showAsDropDown(userNameLayout, 0, -y2);
        }

    }

    /**
     * 体验数据注册
     *
     * @param username
     * @param password
     */
    private void doExperienceRegister(final String username, final String password) {
        // An empty username sends nothing and shows no feedback.
        if (StringUtils.hasLength(username)) {
            Utils.showDialog(activity);
            // A registration still in flight is cancelled before the new one is sent.
            RequestResult<String> _result = this.registerRequestResult;
            if (_result != null) {
                _result.cancle();
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("username", username);
            // The request sends a fixed authCode value with the name, password and a comeFrom of
            // "APP".
            data.put("authCode", "123456");
            data.put("password", password);
            data.put("comeFrom", "APP");
            Type type = new TypeToken<Result<String>>() {
            }.getType();
            // The trailing false is passed through to the request proxy unchanged.
            this.registerRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_register, data, new SubRequestCallback<String>() {

                @Override
                public void success(String _result) {
                    try {
                        Utils.dismissDialog();
                        if (_result != null) {
                            Login login = new Login();
                            // The result is parsed as the new user id; a non-numeric result throws
                            // NumberFormatException, which the catch below logs, and the user is
                            // not forwarded.
                            Long userId = Long.valueOf(_result);
                            login.setUserId(userId);
                            login.setUserName(username);
                            login.setPassword(password);
                            // The new login is stored both as an object and as Gson JSON under
                            // LOGIN_INFO before moving to the submit screen.
                            PrefercesService preferces = MainApplication.getInstance().getPreferces();
                            preferces.setLogin(login);
                            String json = new Gson().toJson(login);
                            preferces.put("LOGIN_INFO", json);
                            forwardSubmit(login);
                        }
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    }
                }

                @Override
                public void responseError(int errCode, String errMsg) {
                    Utils.dismissDialog();
                    // Server errors show the message with the code appended, for example
                    // "msg(500)"; an empty message shows no toast, and either way the user returns
                    // to the welcome screen.
                    if (StringUtils.hasLength(errMsg)) {
                        Utils.showToast(errMsg.concat("(").concat(String.valueOf(errCode)).concat(")"));
                    }
                    goToWelcome();
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    // Network failures show a fixed toast and also return to the welcome screen.
                    Utils.dismissDialog();
                    Utils.showToast(R.string.experience_error_toast_0);
                    goToWelcome();
                }
            }, false);
        }
    }

    /**
     * 回到欢迎页
     */
    private void goToWelcome() {
        // Returns to the first page: it marks privacy as accepted, finishes the main activity
        // instance if one is registered, then restarts PreLoginActivity with operation 0 and
        // CLEAR_TOP and finishes the host activity.
        MainApplication.getInstance().getPreferces().putBoolean("isPrivacySelected", true);
        MainPagerIndicatorActivity indicatorActivity = MainPagerIndicatorActivity.getInstance();
        if (null != indicatorActivity) {
            indicatorActivity.finish();
        }
        Intent intent = new Intent(activity, PreLoginActivity.class);
        intent.putExtra("operation", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (null != activity)
            activity.finish();
    }

    /**
     * Opens the registration submit screen with CLEAR_TOP; the login argument is not placed in the
     * intent.
     */
    private void forwardSubmit(Login login) {
        Intent intent = new Intent(activity, RegisterSubmitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     * @throws Exception
     */
    private void execLoginTask(String username, String password) throws Exception {
        // Requires a non-empty name and password; otherwise it only logs, showing the password as
        // asterisks when present and as its empty or null value when absent.
        if (StringUtils.hasLength(username) && StringUtils.hasLength(password)) {
            Utils.showDialog(this.getActivity(), false);
            // The current session is passed to the logout helper before the new login is sent, and
            // any earlier login request is cancelled.
            LoginUtil.dealLogout(activity);
            RequestResult<Login> _result = this.loginRequestResult;
            if (_result != null) {
                _result.cancle();
            }

            // A country prefix is removed before sending: "+8613800000000" becomes "13800000000",
            // and a name starting with 86 that is not an email loses that first 86.
            if (username.startsWith("+86")) {
                username = username.replaceFirst("\\+86", "");
            } else if (username.startsWith("86") && !StringUtils.checkEmail(username)) {
                username = username.replaceFirst("86", "");
            }

            HashMap<String, String> data = new HashMap<>();
            data.put("username", username);
            data.put("pwd", password);
            // The experience type is always sent, "-1" for a normal login.
            data.put("experienceType", String.valueOf(experienceType));
            Type type = new TypeToken<Result<Login>>() {
            }.getType();
            LoginCallback.OnResultCheckListener loginCallBack = new LoginCallback.OnResultCheckListener() {

                @Override
                public void forwardMain() {
                    // Without a usable user id it only closes the progress dialog; otherwise it
                    // drops the finished login handle and moves on to the device-code check in the
                    // checkout module.
                    if (!StringUtils.hasLength(String.valueOf(DataUtils.getUserId()))) {
                        Utils.dismissDialog();
                        return;
                    }

                    if (loginRequestResult != null) {
                        loginRequestResult.cancle();
                        loginRequestResult = null;
                    }
                    Map<String, String> basedata = new HashMap<String, String>();
                    basedata.put("userId", String.valueOf(DataUtils.getUserId()));

                    checkoutInfoModule.getCheckoutEquipmentCode(true);
                }

                @Override
                public void forwardRegister() {
                    // These branches close the progress dialog, mark privacy as accepted, open the
                    // next screen and finish the host activity; the tenant branch passes the Login
                    // and the calling activity's class name.
                    Utils.dismissDialog();
                    Intent intent = new Intent(activity, RegisterSubmitActivity.class);
                    intent.putExtra("title", getActivity().getString(R.string.company_info_complete));
                    MainApplication.getInstance().getPreferces().putBoolean("isPrivacySelected", true);
                    activity.startActivity(intent);
                    activity.finish();
                }

                @Override
                public void forwardChooseTenant(Login login) {
                    Utils.dismissDialog();
                    Bundle data = new Bundle();
                    data.putSerializable("login", login);
                    data.putString("calling_activity", activity.getClass().getName());
                    Intent intent = new Intent(getActivity(), ChooseTenantActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainApplication.getInstance().getPreferces().putBoolean("isPrivacySelected", true);
                    intent.putExtras(data);
                    activity.startActivity(intent);
                    activity.finish();
                }

                // On success it marks privacy as accepted, finishes any existing main activity
                // instance and closes the progress dialog; the next screen is left to the forward
                // callbacks.
                @Override
                public void success(Login result) {
                    MainApplication.getInstance().getPreferces().putBoolean("isPrivacySelected", true);
                    MainPagerIndicatorActivity indicatorActivity = MainPagerIndicatorActivity.getInstance();
                    if (null != indicatorActivity) {
                        indicatorActivity.finish();
                    }
                    Utils.dismissDialog();
                }

                @Override
                public void responseError(int errCode, String errMsg) {
                    Utils.dismissDialog();
                    // In mode 101 any error shows a toast and returns to the welcome screen;
                    // otherwise code 40000 offers password recovery and every other code shows the
                    // generic wrong-credentials dialog.
                    if (experienceType == 101) {
                        Utils.showToast(R.string.experience_error_toast_1);
                        goToWelcome();
                    } else if (40000 == errCode) {
                        showPwdForgetDialog();
                    } else {
                        showLoginErroDialog();
                    }
                }

                @Override
                public void serverFailure(RetrofitError err) {
                    Utils.dismissDialog();
                    // Outside mode 101 a network failure only closes the progress dialog, with no
                    // message to the user.
                    if (experienceType == 101) {
                        Utils.showToast(R.string.experience_error_toast_1);
                        goToWelcome();
                    }
                }

                @Override
                public void error() {
                    Utils.dismissDialog();
                }
            };
            // The handle is kept so a later login attempt or onDestroyView can cancel it.
            this.loginRequestResult = HttpRequestProxy.getInstance().request(type, R.string.act_login, data, loginCallBack, false);
        } else {
            logger.error("username is " + username + "; password is " + (StringUtils.hasLength(password) ? "******" : password) + "; They all can not be null");
        }
    }

    /**
     * Shows a single-button dialog; the cancel text is set to null and confirming only dismisses
     * it.
     */
    private void showLoginErroDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setCenter(true);
        dialog.setmCancelText(null);
        dialog.setmConfirmText(getResources().getString(R.string.confirm));
        dialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setMessageText("登录失败，\n账号或者密码错误，请重新输入");
        dialog.show();
    }

    /**
     * Confirming dismisses the dialog and opens the password recovery page with the current
     * account.
     */
    private void showPwdForgetDialog() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setCenter(true);
        dialog.setmCancelText(getResources().getString(R.string.cancel));
        dialog.setMessageText("登录失败，是否忘记密码");
        dialog.setmConfirmText("找回密码");
        dialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                forwardPasswordReget();

            }
        });
        dialog.show();
    }

    /**
     * Uses the same pager steps as the experience and register buttons, but with a fixed 0.63
     * height pair and fragment index 4.
     */
    private void forwardPasswordReget() {
        Bundle passwordRegetData = new Bundle();
        passwordRegetData.putString("account", getUserName());
        activity.setOperatItem(4, passwordRegetData);
        activity.setmLoginPagerAction(true);
        activity.setViewPagerDIFHeight(0.63f, 0.63f, true);
        activity.swpFragmentIndex(2, 4);
        viewPager.setCurrentItem(2);
        ((PasswordRegetFragment) activity.getTheFragment(4)).loadImagCode();
        activity.getPagerIndexStack().push(viewPager.getCurrentItem());
    }

    /**
     * 登录获取基本信息
     */
    private RequestResult<BaseData> getBaseData(Map<String, String> data) {
        // Requests base data and returns the handle so the caller can store it for cancellation;
        // onDestroyView cancels whatever baseDataRequestResult holds.
        Type type = new TypeToken<Result<BaseData>>() {
        }.getType();
        GetBaseDataCallback.OnResultCheckListener callback = new GetBaseDataCallback.OnResultCheckListener() {

            @Override
            public void success(BaseData t) {
                Utils.dismissDialog();
            }

            @Override
            public void error() {
                Utils.dismissDialog();
            }

            // Only the no-argument success opens the main activity and finishes the host activity
            // after marking privacy as accepted; every other outcome just closes the progress
            // dialog.
            @Override
            public void success() {
                Utils.dismissDialog();
                MainApplication.getInstance().getPreferces().putBoolean("isPrivacySelected", true);
                Intent intent = new Intent(getActivity(), MainPagerIndicatorActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void responseError(int errCode, String errMsg) {
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError err) {
                Utils.dismissDialog();
            }
        };
        return HttpRequestProxy.getInstance().request(type, R.string.act_get_base_data, data, callback, true);
    }

    /**
     * Must be called before the view is created and before onActivityCreated, since both read this
     * value once.
     */
    public void setExperienceType(int experienceType) {
        this.experienceType = experienceType;
    }

    private void deaExperienceLoginUi() {
        // In modes 100 and 101 the username cannot be edited and the recovery, register and
        // experience links are hidden, unfocusable and disabled; INVISIBLE keeps their layout
        // space.
        if (experienceType == 100 || experienceType == 101) {
            etUserName.setFocusable(false);
            etUserName.setFocusableInTouchMode(false);
            etUserName.setEnabled(false);
            setHistoryArrowImageViewVisible(View.GONE);
            tvRegetPwd.setVisibility(View.INVISIBLE);
            tvRegetPwd.setFocusable(false);
            tvRegetPwd.setEnabled(false);
            tvRegister.setVisibility(View.INVISIBLE);
            tvRegister.setFocusable(false);
            tvRegister.setEnabled(false);
            tvExperience.setVisibility(View.INVISIBLE);
            tvExperience.setFocusable(false);
            tvExperience.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Pending login and base-data requests are cancelled and the progress dialog is closed
        // before the view is torn down, so late callbacks do not act on a dead view.
        RequestResult<Login> loginResult = this.loginRequestResult;
        if (loginResult != null) {
            loginResult.cancle();
        }
        RequestResult<BaseData> baseResult = this.baseDataRequestResult;
        if (baseResult != null) {
            baseResult.cancle();
        }
        Utils.dismissDialog();
        super.onDestroyView();
    }

    /**
     * Dismisses the dialog it was built with; the kickout dialog attaches one to each of its
     * buttons.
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
}
