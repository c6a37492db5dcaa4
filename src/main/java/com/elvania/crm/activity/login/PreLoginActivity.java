/*
 * Runs the pre-login screen: a non-swipeable pager of six login-flow pages (welcome, login,
 * register, experience, password reget, password reset) with a back arrow, a page title image and
 * a logo that hides while the keyboard is up. Page moves are recorded on two stacks.
 * swpFragmentIndex swaps fragment positions so the wanted page sits at the target slot, and the
 * back arrow pops both stacks and swaps the positions back. An intent "type" extra of 100 or 101
 * opens straight on the login page in experience mode. A first-run consent dialog is shown until
 * the user agrees. Rapid taps on the logo open a server-environment picker.
 */
package com.elvania.crm.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonNoTopBarActivity;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.login.LoginViewPagerAdapter;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.InitConfigInfo;
import com.elvania.crm.fragment.login.BaseLoginFragment;
import com.elvania.crm.fragment.login.ExperienceFragment;
import com.elvania.crm.fragment.login.LoginFragment;
import com.elvania.crm.fragment.login.PasswordRegetFragment;
import com.elvania.crm.fragment.login.PasswordResetFragment;
import com.elvania.crm.fragment.login.RegisterFragment;
import com.elvania.crm.fragment.login.WelcomeFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.LoginViewPager;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.customer.ListDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class PreLoginActivity extends CommonNoTopBarActivity implements android.view.View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Carries the delayed jump to the login page posted in onCreate; onDestroy clears it so it
     * cannot run after the activity is gone.
     */
    private Handler handler = new Handler();

    /**
     * Filled in index order by initFragments, but swpFragmentIndex and back navigation swap
     * entries, so a slot can hold another page type; getTheFragment therefore searches by type
     * rather than by position.
     */
    private List<BaseLoginFragment> fragments = new ArrayList<BaseLoginFragment>();

    /**
     * True for 2000 ms after the first back press; a second press inside that window finishes the
     * activity.
     */
    private boolean isQuit;

    /********** views *********/
    private View rootView;

    private ImageView ivBack, ivTitle;

    private View logoView;

    private LoginViewPager viewPager;

    private LoginOnPageChangeListener loginOnPageChangeListener = new LoginOnPageChangeListener();

    private LoginViewPagerAdapter adapter;
    /****** tools ********/
    private PrefercesService preferces;

    private RequestResult<InitConfigInfo> iniConfigRequestResult;

    private ViewTreeObserver viewTreeObserver;

    // stack
    private Stack<Integer> pagerIndexStack = new Stack<Integer>();

    /**
     * Holds the slot index passed to each swpFragmentIndex call, alongside pagerIndexStack, which
     * holds visited pager positions. Both are seeded with one entry in onCreate and popped
     * together on back, so they stay the same depth; onClick reads the top entry before the
     * switch, so neither may become empty.
     */
    private Stack<Integer> dateIndexStack = new Stack<Integer>();

    /**
     * Selects which back-arrow branch runs on the login page at stack depth 2: when false the
     * login slot is swapped back, when true the pager heights are restored instead.
     */
    private boolean mLoginPagerAction = false;

    // 连续点击logo切换环境的计时状态
    private boolean isBackground = false;

    /**
     * Counts logo taps within the current 4000 ms window started by changeCondition.
     */
    private int count = 0;

    /**
     * Window height in pixels, used to turn the fractional heights in setViewPagerDIFHeight into
     * pixels.
     */
    private int wHeight = 0;

    public static final int FRAGMENT_INDEX_WELCOME = 0;

    public static final int FRAGMENT_INDEX_LOGIN = 1;

    public static final int FRAGMENT_INDEX_REGISTER = 2;

    // 体验登陆
    public static final int FRAGMENT_INDEX_EXPERIENCE = 3;

    // 忘记密码发送邮件
    public static final int FRAGMENT_INDEX_PWD_REGET = 4;

    // 邮件中的修改密码
    public static final int FRAGMENT_INDEX_PWD_RESET = 5;

    public static final String LOGIN_OPERATION_KEY = "operation";

    /**
     * Taken from the intent "type" extra, defaulting to -1 when absent; only 100 and 101 count as
     * experience login.
     */
    private int experienceType;

    public ViewTreeObserver getViewTreeObserver() {
        return viewTreeObserver;
    }

    public Stack<Integer> getPagerIndexStack() {
        return pagerIndexStack;
    }

    public LoginViewPagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wHeight = getWindowManager().getDefaultDisplay().getHeight();
        // rootView must already be assigned by findView at this point. Listening on the root
        // view's observer is what lets onGlobalLayout react to the keyboard opening and closing.
        viewTreeObserver = rootView.getRootView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
        preferces = MainApplication.getInstance().getPreferces();
        // Cancels any pending init-config request before the pages are built.
        goToExperience();
        // The adapter must get the filled list, so the fragments are created first.
        initFragments();
        adapter = new LoginViewPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setViewPagerScrollSpeed(600);
        // Swiping is switched off; pages change only through setCurrentItem calls made by this
        // activity and its fragments.
        viewPager.setNoScroll(true);
        viewPager.setOffscreenPageLimit(6);
        // Must run after initFragments, because it looks up the LoginFragment to pass it the
        // experience type.
        dealExperienceLogin();
        // Normal start: the welcome page at position 0, with 0 seeded on both stacks.
        if (!isExperienceLogin()) {
            pagerIndexStack.push(0);
            dateIndexStack.push(0);
            updateViewPagerHeight();
            // Finishes a running main pager activity, if one exists, so it is not left behind this
            // screen.
            MainPagerIndicatorActivity instance = MainPagerIndicatorActivity.getInstance();
            if (instance != null) {
                instance.finish();
            }
            try {
                final Intent intent = getIntent();
                // An operation extra of 1 requests a direct jump to the login page after 1000 ms;
                // the extras are passed to the LoginFragment, the heights animate to 0.38/0.63 of
                // the window, and the new position is pushed so the back arrow can return to
                // welcome.
                if (intent != null && 1 == getIntent().getExtras().getInt(LOGIN_OPERATION_KEY)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setOperatItem(FRAGMENT_INDEX_LOGIN, intent.getExtras());
                            setmLoginPagerAction(false);
                            setViewPagerDIFHeight(0.38f, 0.63f, true);
                            // Pushes 1 onto dateIndexStack; with login already at slot 1 no swap
                            // takes place.
                            swpFragmentIndex(FRAGMENT_INDEX_LOGIN, FRAGMENT_INDEX_LOGIN);
                            viewPager.setCurrentItem(FRAGMENT_INDEX_LOGIN);
                            getPagerIndexStack().push(viewPager.getCurrentItem());
                        }
                    }, 1000);
                }
            }catch (Exception e){//防止intent传过来的参数bundle为null
                logger.error(Utils.getStackTrace(e));
            }
        } else {
            // Experience mode starts on the login page at 0.63 of the window height; the back
            // arrow here calls onBackPressed, which finishes at once.
            pagerIndexStack.push(FRAGMENT_INDEX_LOGIN);
            dateIndexStack.push(0);
            updateViewPagerHeightExperience();
            viewPager.setCurrentItem(FRAGMENT_INDEX_LOGIN);
        }

        // The consent dialog is shown until one of the two agree buttons stores isConfirmProtocol.
        if (!MainApplication.getInstance().getPreferces().getBoolean("isConfirmProtocol")) {
            showProtocol();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showProtocol() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setmTitleText("服务协议和隐私政策");
        confirmDialog.setContentView(R.layout.dialog_protocol_layout);
        confirmDialog.setmCancelText("不同意并退出");
        confirmDialog.setmConfirmText("同意并继续");
        confirmDialog.setCenter(true);
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().getPreferces().putBoolean("isWhatsNewsShown", true);
                MainApplication.getInstance().getPreferces().putBoolean("isConfirmProtocol", true);
                confirmDialog.dismiss();

            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                showPrivacyNotify();
            }
        });
        confirmDialog.show();
        // The text is built from string resources, with the service and policy parts colored as
        // they are appended.
        final SpannableStringBuilder spannable = new SpannableStringBuilder(this.getString(R.string.protocol_1));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0092da"));
        spannable.append(this.getString(R.string.protocol_service), span,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(this.getString(R.string.protocol_and));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#0092da"));
        spannable.append(this.getString(R.string.protocol_private_policy), span2,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(this.getString(R.string.protocol_1_end));
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PreLoginActivity.this,ServiceTermsActivity.class);
                startActivity(intent);
            }
        };
        // The clickable ranges are fixed character offsets into the built text (47–51 and 54–58),
        // so changing any of the protocol strings moves which characters open ServiceTermsActivity
        // and PrivatePolicyActivity.
        spannable.setSpan(clickableSpan1,47,51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#0092da"));
        spannable.setSpan(color,47,51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PreLoginActivity.this,PrivatePolicyActivity.class);
                startActivity(intent);
            }
        };
        spannable.setSpan(clickableSpan,54,58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.parseColor("#0092da"));
        spannable.setSpan(color2,54,58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmDialog.setContentInitialCompleted(new ConfirmDialog.ContentInitialCompleted() {
            @Override
            public void callback(TextView tv) {
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(spannable);
            }
        });
    }

    /**
     * Second consent prompt: agreeing stores the same two flags as showProtocol, declining ends
     * the whole process through System.exit(0).
     */
    private void showPrivacyNotify() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setmTitleText("隐私协议须知");
        dialog.setContentView(R.layout.dialog_privacy_notify_layout);
        dialog.setmCancelText("不同意并退出");
        dialog.setmConfirmText("同意");
        dialog.setCenter(true);
        dialog.setShowConfirm(view -> {
            MainApplication.getInstance().getPreferces().putBoolean("isWhatsNewsShown", true);
            MainApplication.getInstance().getPreferces().putBoolean("isConfirmProtocol", true);
            dialog.dismiss();
        });
        dialog.setmCancelClickListener(view -> {
            System.exit(0);
        });
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Cancels and drops the pending init-config request, if there is one.
     */
    protected void goToExperience() {
        if (iniConfigRequestResult != null) {
            iniConfigRequestResult.cancle();
            iniConfigRequestResult = null;
        }
    }

    /**
     * A null bundle is ignored; otherwise the page found by type for index receives the bundle
     * through refreshData.
     */
    public void setOperatItem(int index, Bundle bundle) {

        if (bundle == null) {
            return;
        }
        getTheFragment(index).refreshData(bundle);
    }

    /**
     * Matches index to the fragment class, so it finds the right page even after swaps; returns
     * null for an index outside 0–5 or a type not in the list.
     */
    public BaseLoginFragment getTheFragment(int index) {
        for (BaseLoginFragment f : fragments) {
            if (index == FRAGMENT_INDEX_WELCOME && (f instanceof WelcomeFragment)) {
                return f;
            } else if (index == FRAGMENT_INDEX_LOGIN && (f instanceof LoginFragment)) {
                return f;
            } else if (index == FRAGMENT_INDEX_REGISTER && (f instanceof RegisterFragment)) {
                return f;
            } else if (index == FRAGMENT_INDEX_EXPERIENCE && (f instanceof ExperienceFragment)) {
                return f;
            } else if (index == FRAGMENT_INDEX_PWD_REGET && (f instanceof PasswordRegetFragment)) {
                return f;
            } else if (index == FRAGMENT_INDEX_PWD_RESET && (f instanceof PasswordResetFragment)) {
                return f;
            }

        }
        return null;
    }

    /**
     * The add order sets the starting positions and must match the FRAGMENT_INDEX_ constants.
     */
    private void initFragments() {
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        fragments.add(welcomeFragment);
        LoginFragment loginFragment = new LoginFragment();
        fragments.add(loginFragment);
        RegisterFragment registerFragment = new RegisterFragment();
        fragments.add(registerFragment);
        ExperienceFragment experienceFragment = new ExperienceFragment();
        fragments.add(experienceFragment);
        PasswordRegetFragment passwordRegetFragment = new PasswordRegetFragment();
        fragments.add(passwordRegetFragment);
        PasswordResetFragment retFragment = new PasswordResetFragment();
        fragments.add(retFragment);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_login_main;
    }

    @Override
    protected void findView() {
        super.findView();
        rootView = findViewById(R.id.root_view_acivity);
        ivBack = (ImageView) findViewById(R.id.login_back);
        logoView = findViewById(R.id.iv_login_logo);
        ivTitle = (ImageView) findViewById(R.id.iv_title);
        viewPager = (LoginViewPager) findViewById(R.id.view_pager_login);
    }

    @Override
    protected void setListener() {
        super.setListener();
        rootView.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        logoView.setOnClickListener(this);
    }

    /**
     * The back arrow is hidden only on position 0.
     */
    private void setBackVisibility(int position) {
        ivBack.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Experience mode exits on the first press; otherwise the first press shows a toast and
        // arms isQuit, which a main-looper message clears after 2000 ms.
        if (isQuit || isExperienceLogin()) {
            finish();
        } else {
            isQuit = true;
            Utils.showToast(R.string.message_exit_app);
            new Handler(getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    isQuit = false;
                }

            }.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void onClick(View v) {

        // The top slot index from the last swpFragmentIndex call, used to undo that call's swap.
        Integer tmpInt = dateIndexStack.lastElement();
        switch (v.getId()) {
            case R.id.login_back:
                ViewHelper.retractKeyboard(this);

                if (isExperienceLogin()) {
                    onBackPressed();
                    return;
                }
                // With one entry or fewer there is nothing to go back to.
                if (pagerIndexStack == null || pagerIndexStack.empty() || pagerIndexStack.size() <= 1) {
                    return;
                }
                // Each branch matches a page and stack depth pushed by forward navigation and
                // swaps that slot back with tmpInt. Example: swpFragmentIndex(1, 3) swaps slots 1
                // and 3, so ExperienceFragment sits at 1; back at depth 2 gives tmpInt 3 and
                // swap(1, 3) returns LoginFragment to slot 1.
                if (viewPager.getCurrentItem() == FRAGMENT_INDEX_LOGIN && pagerIndexStack.size() == 2 && !mLoginPagerAction) {
                    viewPager.setUp(false);
                    Collections.swap(fragments, FRAGMENT_INDEX_LOGIN, tmpInt);
                } else if (viewPager.getCurrentItem() == FRAGMENT_INDEX_LOGIN && pagerIndexStack.size() == 2 && mLoginPagerAction) {
                    setViewPagerDIFHeight(0.38f, 0.63f, false);
                    viewPager.setUp(false);
                } else if (viewPager.getCurrentItem() == FRAGMENT_INDEX_REGISTER && pagerIndexStack.size() == 3) {
                    viewPager.setUp(false);
                    Collections.swap(fragments, FRAGMENT_INDEX_REGISTER, tmpInt);
                } else if (viewPager.getCurrentItem() == FRAGMENT_INDEX_EXPERIENCE && pagerIndexStack.size() == 4) {
                    viewPager.setUp(false);
                    Collections.swap(fragments, FRAGMENT_INDEX_EXPERIENCE, tmpInt);
                }
                logger.debug("hemf pagerIndexStack.size -> " + pagerIndexStack.size());
                pagerIndexStack.pop();
                dateIndexStack.pop();
                logger.debug("hemf pagerIndexStack.size -> " + pagerIndexStack.size());
                // The adapter is told the list changed before the pager moves, so the earlier
                // position shows the page now at that slot.
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(pagerIndexStack.lastElement());
                break;
            case R.id.iv_login_logo:
                changeCondition();
                break;
            case R.id.root_view_acivity:
                ViewHelper.retractKeyboard(this);
                rootView.requestFocus();
                break;
        }
    }

    /**
     * Keeps the back arrow and the title image in step with the selected page.
     */
    class LoginOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            logger.debug("hemf onPageSelected position -> " + position);
            setBackVisibility(position);
            // The title follows the type of the fragment the adapter reports for the position, not
            // the position itself, because slots can be swapped.
            Fragment fragment = adapter.getItem(position);
            if (fragment instanceof WelcomeFragment) {
                ivTitle.setImageResource(R.mipmap.login_welcome);
            } else if (fragment instanceof LoginFragment) {
                if (isExperienceLogin()) {
                    ivTitle.setImageResource(R.mipmap.login_experience_login);
                } else {
                    ivTitle.setImageResource(R.mipmap.login_login);
                }
            } else if (fragment instanceof RegisterFragment) {
                ivTitle.setImageResource(R.mipmap.login_register);
            } else if (fragment instanceof ExperienceFragment) {
                ivTitle.setImageResource(R.mipmap.login_experience);
            } else if (fragment instanceof PasswordResetFragment) {
                ivTitle.setImageResource(R.mipmap.login_reset_pwd);
            } else if (fragment instanceof PasswordRegetFragment) {
                ivTitle.setImageResource(R.mipmap.login_reget_pwd);
            }
        }
    }

    /**
     * Both heights are 0.38 of the window on the welcome page; the experience variant uses 0.63
     * for both.
     */
    private void updateViewPagerHeight() {
        viewPager.addOnPageChangeListener(0, loginOnPageChangeListener);
        setViewPagerDIFHeight(0.38f, 0.38f, true);
        viewPager.setCurrentItem(0);
    }

    private void updateViewPagerHeightExperience() {
        viewPager.addOnPageChangeListener(0, loginOnPageChangeListener);
        setViewPagerDIFHeight(0.63f, 0.63f, true);
        viewPager.setCurrentItem(0);
    }

    /**
     * Pushes dateIndex, then, if the fragment at fragmentIndex is not of the type that belongs to
     * dateIndex, swaps the two slots and refreshes the adapter. Example: swpFragmentIndex(1, 2)
     * with LoginFragment at 1 swaps slots 1 and 2, putting RegisterFragment at 1. A dateIndex of
     * 0, or one outside 0–5, is pushed but causes no swap.
     */
    public void swpFragmentIndex(int fragmentIndex, int dateIndex) {
        dateIndexStack.push(dateIndex);
        Fragment f = fragments.get(fragmentIndex);
        switch (dateIndex) {
            case FRAGMENT_INDEX_WELCOME:
                break;
            case FRAGMENT_INDEX_LOGIN:
                if (!(f instanceof LoginFragment)) {
                    Collections.swap(fragments, fragmentIndex, dateIndex);
                    adapter.notifyDataSetChanged();
                }
                break;
            case FRAGMENT_INDEX_REGISTER:
                if (!(f instanceof RegisterFragment)) {
                    Collections.swap(fragments, fragmentIndex, dateIndex);
                    adapter.notifyDataSetChanged();
                }
                break;
            case FRAGMENT_INDEX_EXPERIENCE:
                if (!(f instanceof ExperienceFragment)) {
                    Collections.swap(fragments, fragmentIndex, dateIndex);
                    adapter.notifyDataSetChanged();
                }
                break;
            case FRAGMENT_INDEX_PWD_REGET:
                if (!(f instanceof PasswordRegetFragment)) {
                    Collections.swap(fragments, fragmentIndex, dateIndex);
                    adapter.notifyDataSetChanged();
                }
                break;
            case FRAGMENT_INDEX_PWD_RESET:
                if (!(f instanceof PasswordResetFragment)) {
                    Collections.swap(fragments, fragmentIndex, dateIndex);
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onGlobalLayout() {
        // Hides the logo and the login page's history arrow while the keyboard is up, and shows
        // them again once it closes.
        if (DisplayUtil.isKeyboardShown(rootView.getRootView())) {
            logoView.setVisibility(View.GONE);
            ((LoginFragment) getTheFragment(FRAGMENT_INDEX_LOGIN)).setHistoryArrowImageViewVisible(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            ((LoginFragment) getTheFragment(FRAGMENT_INDEX_LOGIN)).setHistoryArrowImageViewVisible(View.VISIBLE);
        }
    }

    /**
     * Arguments are fractions of the window height, cut to whole pixels; with wHeight 2000, 0.38
     * gives 760 and 0.63 gives 1260.
     */
    public void setViewPagerDIFHeight(float heightLogin, float heightOther, boolean isAnimation) {
        if (viewPager != null) {
            viewPager.setViewPagerDIFHeight((int) (heightLogin * wHeight), (int) (heightOther * wHeight), isAnimation);
        }
    }

    public void setmLoginPagerAction(boolean mLoginPagerAction) {
        this.mLoginPagerAction = mLoginPagerAction;
    }

    /**
     * The first tap starts a 4000 ms window; every tap increments count, and a reset message
     * clears both fields when the window ends. A tap that finds count above 6 opens the picker, so
     * eight taps inside the window are needed: count is 7 when the eighth tap checks it. After the
     * picker opens, count restarts at 1.
     */
    private void changeCondition() {
        if (!isBackground) {
            isBackground = true;
            new Handler(getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    isBackground = false;
                    count = 0;
                }

            }.sendEmptyMessageDelayed(0, 4000);
        } else if (count > 6) {
            // 唤起切换面板
            showLoginList();
            count = 0;
        }
        count++;
    }

    private void showLoginList() {
        // items and webConfig are matched by position, so the two arrays must keep the same order
        // and length; every row uses the same color.
        final String[] items = { "开发环境", "测试环境", "正式环境", "模拟环境" };
        final Config.Web[] webConfig = new Config.Web[] { Config.Web.dev, Config.Web.test, Config.Web.release, Config.Web.simulate };
        List<DialogItemWithColorAdapter.ItemWithColor> listColor = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
        for (int index = 0; index < items.length; index++) {
            int colorRes = R.color.dialog_bg_normal;
            listColor.add(new DialogItemWithColorAdapter.ItemWithColor(items[index], colorRes));
        }
        // 构造对话框
        final ListDialog mDialog = new ListDialog(this);
        mDialog.setAdapter(new DialogItemWithColorAdapter(this, listColor));
        // 设置监听对象
        mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, // The
                                    // AdapterView
                                    // where the
                                    // click
                                    // happened
                                    View view, // The view within the
                    // AdapterView that was
                    // clicked
                                    int clickedWhich, // The position of the view
                    // in the adapter
                                    long id // The row id of the item that was
                    // clicked
            ) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The tapped row's environment becomes the static default Config.Web for the rest
                // of the process.
                Config.Web.DEFAULT = webConfig[clickedWhich];
            }
        });
        mDialog.setResetDiglogListener(new ListDialogFragment.ResetDialog() {

            @Override
            public void callBackDialog(Dialog dialog) {
                if (dialog != null) {
                    // 设置点击屏幕对话框不消失
                    dialog.setCanceledOnTouchOutside(false);
                }
            }

        });
        mDialog.show();
    }

    /**
     * Reads the type extra and passes it to the LoginFragment; it must run after initFragments, or
     * the lookup finds nothing.
     */
    private void dealExperienceLogin() {

        Intent intent = getIntent();
        experienceType = intent.getIntExtra("type", -1);
        BaseLoginFragment loginFragment = getTheFragment(FRAGMENT_INDEX_LOGIN);
        if (loginFragment != null) {
            ((LoginFragment) loginFragment).setExperienceType(experienceType);
        }
    }

    private boolean isExperienceLogin() {
        if (experienceType == 101 || experienceType == 100) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed login jump and any other posted work from this handler.
        handler.removeCallbacksAndMessages(null);
        if (iniConfigRequestResult != null) {
            iniConfigRequestResult.cancle();
            iniConfigRequestResult = null;
        }
        try {
            if (viewTreeObserver != null) {
                // The observer can become dead after layout changes, so the listener is removed
                // only while it is alive; the reference is cleared even if removal throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        } finally {
            viewTreeObserver = null;
        }
        super.onDestroy();
    }
}
