/*
 * Hosts the app's main screen: five tab fragments in a pager that cannot be swiped, driven by an
 * icon tab indicator, plus a floating voice-assistant button. On creation it builds the tabs and
 * routes launch intents from notifications to chat, custom-notification or task screens. It also
 * starts a package and version check. A numbered chain of startup checks runs through onChecked,
 * with each step calling the next: pro-user alert, speech step, device call-history sync prompt,
 * then a clipboard phone-number prompt. Tab clicks and page changes from the indicator are passed
 * on to listeners held in two lists, and search data-set calls go to the fragment at the static
 * searchIndex. A static instance reference, set in onCreate and cleared in onDestroy, lets other
 * code reach the live activity.
 */
package com.elvania.crm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.githang.viewpagerindicator.IconTabPageIndicator;
import com.githang.viewpagerindicator.IndicatorUpdateListener;
import com.githang.viewpagerindicator.OnPagerTabClickListener;
import com.sytalin.saas.icrm.R;
import com.netease.helper.IMManager;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.IOnFaceChange;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.im.ChatMainActivity;
import com.elvania.crm.activity.im.CustomNotificationActivity;
import com.elvania.crm.activity.login.PreLoginActivity;
import com.elvania.crm.adapter.MainFragmentPagerAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.call.telephony.SyncDataSwitch;
import com.elvania.crm.data.model.task.ScheduleTask;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.fragment.CrmFragment;
import com.elvania.crm.fragment.IMMainFragment;
import com.elvania.crm.fragment.UserFragment;
import com.elvania.crm.fragment.WorkFragment;
import com.elvania.crm.fragment.WorkingWorldFragment;
import com.elvania.crm.fragment.speech.SpeechCommandFragment;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.logic.packageversion.PackageUpdateModule;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.SyncDataService;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.task.CheckVersionTask;
import com.elvania.crm.util.CleanLoginDataUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.VCardUtil;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.login.LoginUtil;
import com.elvania.crm.util.permission.PermissionCancel;
import com.elvania.crm.util.permission.PermissionUtils;
import com.elvania.crm.util.permission.PermissionsResultListener;
import com.elvania.crm.util.task.TaskUtils;
import com.elvania.crm.widget.NoScrollViewPager;
import com.elvania.crm.widget.customer.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the indicator's tab-click, page-change and update callback, and passes itself as the
 * OnPreCheckListener to the version-check and pro-user helpers, so their results come back into
 * onChecked.
 */
public class MainPagerIndicatorActivity extends FragmentActivity implements IndicatorUpdateListener, OnPagerTabClickListener,
        ViewPager.OnPageChangeListener, IOnFaceChange, OnPreCheckListener, SearchDataSetAccessible<Fragment> {

    private final Logger logger = LoggerFactory.getLogger(MainPagerIndicatorActivity.class);

    /**
     * Tab positions 0 to 4 must match the order in which initFragments adds the pages: messages,
     * working world, CRM, work, user. Casts elsewhere depend on that order.
     */
    public static final int VIEW_PAGER_INDEX_0 = 0;

    public static final int VIEW_PAGER_INDEX_1 = VIEW_PAGER_INDEX_0 + 1;

    public static final int VIEW_PAGER_INDEX_2 = VIEW_PAGER_INDEX_1 + 1;

    public static final int VIEW_PAGER_INDEX_3 = VIEW_PAGER_INDEX_2 + 1;

    public static final int VIEW_PAGER_INDEX_4 = VIEW_PAGER_INDEX_3 + 1;

    /**
     * With five pages, a limit of 4 on each side keeps every page alive from any selected tab, so
     * tab fragments are not destroyed when the user switches tabs.
     */
    public static final int OFF_SCREEN_PAGE_LIMITE = 4;

    /**
     * Assigned in onCreate and set back to null in onDestroy; callers of getInstance must handle
     * null outside that window.
     */
    private static MainPagerIndicatorActivity instance;

    private IconTabPageIndicator mIndicator;
    private CheckVersionTask checkVersionTask;
    private NoScrollViewPager mViewPager;

    /**
     * Holds the fragment at CRM slot 2; onPageSelected and refreshUI cast it to CrmFragment.
     */
    private CommonFragment mCrmFragment;

    /**
     * workingWorldFragment is slot 1 and userFragment slot 4; both are replaced by the restored
     * instances when state is restored.
     */
    CommonFragment workingWorldFragment;
    CommonFragment userFragment;
    /**
     * Page list shared with the pager adapter; its index order is the contract behind the
     * VIEW_PAGER_INDEX constants.
     */
    public List<CommonFragment> fragments;

    private MainFragmentPagerAdapter adapter;

    /**
     * Sync-history prompt built by syncDataResultReceiver; its button handlers dismiss it through
     * this field.
     */
    private ConfirmDialog mConfirmDialog;

    private ImageView ivShortCut;

    /**
     * True during the two-second window after a first back press; a second press inside that
     * window sends the task to the background.
     */
    private boolean isBackground;

    public FragmentManager fmManager;

    private boolean mDialogDismiss;

    private PrefercesService prefercesService;

    private LinearLayout mCoverLayout;

    /**
     * Receivers of tab clicks passed on by tabSwitch; the IM main fragment is registered here by
     * initFragments.
     */
    private ArrayList<OnPagerTabClickListener> tabClickListenerList = new ArrayList<OnPagerTabClickListener>();

    /**
     * Receivers of the pager events passed on by onPageScrollStateChanged, onPageScrolled and
     * onPageSelected.
     */
    private ArrayList<ViewPager.OnPageChangeListener> pageChangeListenerList = new ArrayList<ViewPager.OnPageChangeListener>();

    /**
     * A null listener is ignored, and a listener that is already present is not added again, so
     * each listener receives each click once.
     */
    public void registerTabClickListener(OnPagerTabClickListener onPagerTabClickListener) {
        if (onPagerTabClickListener == null) {
            return;
        }
        if (!tabClickListenerList.contains(onPagerTabClickListener)) {
            tabClickListenerList.add(onPagerTabClickListener);
        }
    }


    /**
     * Removes the listener if present; null or unknown listeners are ignored.
     */
    public void unRegisterTabClickListener(OnPagerTabClickListener onPagerTabClickListener) {
        if (onPagerTabClickListener == null) {
            return;
        }
        if (tabClickListenerList.contains(onPagerTabClickListener)) {
            tabClickListenerList.remove(onPagerTabClickListener);
        }
    }

    /**
     * Same null and duplicate rules as registerTabClickListener, applied to the page-change list.
     */
    public void registerPageTabChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!pageChangeListenerList.contains(listener)) {
            pageChangeListenerList.add(listener);
        }
    }

    public void unRegisterPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (pageChangeListenerList.contains(listener)) {
            pageChangeListenerList.remove(listener);
        }
    }

    /**
     * Returns null before onCreate has run and after onDestroy.
     */
    public static MainPagerIndicatorActivity getInstance() {
        return instance;
    }

    /**
     * Static page index chosen by search code; the SearchDataSetAccessible methods send their
     * calls to the adapter item at this index. It defaults to 0, the messages tab.
     */
    private static int searchIndex;

    public static int getSearchIndex() {
        return searchIndex;
    }

    public static void setSearchIndex(int _searchIndex) {
        searchIndex = _searchIndex;
    }

    public IconTabPageIndicator getmIndicator() {
        return mIndicator;
    }

    /**
     * Falls back to 0 when there is no live activity or indicator, so callers cannot tell that
     * case apart from the messages tab being selected.
     */
    public static int getmSelectedTabIndex() {
        MainPagerIndicatorActivity instance = getInstance();
        if (instance != null) {
            IconTabPageIndicator indicator = instance.getmIndicator();
            if (indicator != null) {
                return indicator.getmSelectedTabIndex();
            }
        }
        return 0;
    }

    /**
     * Closes the analytics page session opened in onResume; the page name string must match in
     * both calls.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // 页面统计，结束
        MobclickAgent.onPageEnd(getString(R.string.page_main));
        MobclickAgent.onPause(this);

    }

    /**
     * Each time the screen comes to the foreground, the sync service is asked to run its login-log
     * notify action, in addition to the analytics page start.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 页面统计，开始
        MobclickAgent.onPageStart(getString(R.string.page_main));
        MobclickAgent.onResume(this);
        Intent intent = new Intent(MainApplication.getInstance(), SyncDataService.class);
        intent.putExtra("param_action", "com.elvania.crm.service.ACTION_NOTIFY_LOGIN_LOG");
        MainApplication.getInstance().startService(intent);
    }

    /**
     * Coming back from the stopped state re-runs the device-sync check. That check continues the
     * pre-check chain into the clipboard step.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkSyncDeviceData(this);
    }


    /**
     * fmManager is set before initViews because initFragments reads it to reuse fragments restored
     * by the framework. Without it, a restore would create duplicate tab fragments.
     */
    @SuppressLint("CheckResult") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");

        MainApplication.getInstance().addActivity(this);
        instance = this;
        fmManager = getSupportFragmentManager();
        prefercesService = MainApplication.getInstance().getPreferces();

        setContentView(R.layout.activity_main_pager_indicator);

        initViews(savedInstanceState);

        // Notification launches go through onNewIntent, which already calls notificationToChat and
        // toCutomNotification. The negated check below keeps those two from running twice on one
        // intent.
        if (isFromNotify(getIntent())) {
            onNewIntent(getIntent());
        }

        // Runs on every creation; its callbacks also start the device-sync check.
        packageUpdateCheck();
        if (!isFromNotify(getIntent())) {
            notificationToChat(getIntent());
            toCutomNotification(getIntent());
        }

        // 在后台线程中打开并释放一次相机
        Observable.just(new Object()).map(new Func1<Object, Object>() {

            @Override
            public Object call(Object o) {
                Camera camera = null;
                try {
                    camera = Camera.open();
                    camera.release();
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                } finally {
                    // Errors from opening the camera, such as it being held elsewhere or
                    // permission being denied, are only logged. The observable is subscribed
                    // without an observer, so nothing reacts to the result.
                    if (camera != null) {
                        camera.release();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();

        UserInfoUtil.getUnit();
        ContractUtil.getContractCheckStatus(null);
        //获取系统的NotificationManager服务
        NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, a channel whose id is the package name is created before notify,
        // because a notification posted to a channel that does not exist is not shown.
        // Notification id 111 uses the progress layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //实例化Notification.Builder
            Notification.Builder builder = new Notification.Builder(this, getPackageName())
                    //设置Notification的多个属性值
                    .setContent(new RemoteViews(getPackageName(), R.layout.notification_whith_progress))
                    .setContentTitle("通知")
                    .setContentText(getResources().getString(R.string.downloading))
                    .setSmallIcon(NotificationUtils.getSmallIcon())
                    .setTicker(getResources().getString(R.string.downloading))
                    .setAutoCancel(true);
            NotificationChannel channel = new NotificationChannel(getPackageName(), "会话消息(掌嗨)", NotificationManager.IMPORTANCE_DEFAULT);
            mManager.createNotificationChannel(channel);
            //最后调用NotificationManager的notify()方法发出Notification
            mManager.notify(111, builder.build());
        }

    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("111", "test", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * If checkPackageUpdate returns false, the module's own packageUpdate flow runs, and its
     * callbacks decide between a version check and clearing the login. Otherwise CheckVersionTask
     * runs directly. Both callbacks then start the device-sync check.
     */
    private void packageUpdateCheck() {
        PackageUpdateModule packageUpdateModule = new PackageUpdateModule(this, new PackageUpdateModule.OnUpdateDialogListener() {

            @Override
            public void onExitUpdate(boolean isUpdate) {
                // isUpdate true runs the version task; false clears the login data and returns to
                // the pre-login screen.
                Utils.dismissDialog();
                if (isUpdate) {
                    checkVersionTask = new CheckVersionTask(MainPagerIndicatorActivity.this, true, false, MainPagerIndicatorActivity.this);
                    checkVersionTask.execute();
                } else {
                    exitCleanLoginData();
                }
                checkSyncDeviceData(MainPagerIndicatorActivity.this);
            }

            @Override
            public void onUpdate() {
                Utils.dismissDialog();
                exitCleanLoginData();
                checkSyncDeviceData(MainPagerIndicatorActivity.this);
            }
        });
        if (!packageUpdateModule.checkPackageUpdate()) {
            packageUpdateModule.packageUpdate();
        } else {
            checkVersionTask = new CheckVersionTask(this, true, false, this);
            checkVersionTask.execute();
        }
    }

    /**
     * Only after the login data is cleared does the callback open PreLoginActivity, with operation
     * 1 and kickout false, in a new task.
     */
    private void exitCleanLoginData() {
        CleanLoginDataUtil.cleanLoginData(getApplicationContext(), new CleanLoginDataUtil.CleanCallBack() {

            @Override
            public void cleanBack() {
                Bundle bundle = new Bundle();
                bundle.putInt("operation", 1);
                bundle.putBoolean("kickout", false);
                Intent intent = new Intent(MainPagerIndicatorActivity.this, PreLoginActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Steps run in sequence: 0 pro-user alert, 1 speech step, 2 device-sync check, 3 clipboard
     * check. Each handler calls onChecked with the next number when it finishes. Step 4, sent when
     * the clipboard dialog closes, falls to default and ends the chain. The finish flag is not
     * read.
     */
    @Override
    public void onChecked(int step, boolean finish) {
        switch (step) {
            case 0:
                checkProUserAlert(this);
                break;
            case 1:
                checkSpeechUpdate(this);
                break;
            case 2:
                checkSyncDeviceData(this);
                break;
            case 3:
                checkClipboard(this);
                break;
            default:
                break;

        }
    }

    /**
     * Offers to dial a phone number found on the clipboard. It stops at once for experience logins
     * or when the isSettingCall preference is not true. At most one dialog is shown per call,
     * because the method returns after the first qualifying number.
     */
    private void checkClipboard(final OnPreCheckListener onPreCheckListener) {
        if (isExperienceType()) {
            return;
        }
        boolean isSettingCall = StringUtils.booleanValue(prefercesService.get("isSettingCall"));
        if (!isSettingCall) {
            if (MainApplication.logger_switch_on) {
                logger.info("示例云电话设置关闭了");
            }
            return;
        }
        String[] clipboardStrList = StringUtils.getClipboardStr(this);
        if (clipboardStrList != null) {
            for (String clipboardStr : clipboardStrList) {
                if (!StringUtils.hasLength(clipboardStr.toString()))
                    continue;

                // Normalizes the entry by removing its number prefix and blank characters; the
                // normalized form is what gets cached and dialled.
                String formatClipboardStr = StringUtils.removeBlankSpaceChars(StringUtils.removePrefixOfNumber(clipboardStr));
                if (!StringUtils.hasLength(formatClipboardStr)) {
                    continue;
                } else {
                    String clipboardCache = prefercesService.get("clipboard_cache");
                    // The clipboard_cache preference stops the same number from being offered
                    // again on later checks. A string is offered only if the cache is empty or
                    // holds a different value, and only if it passes the mobile or fixed-line
                    // format check.
                    if (!StringUtils.hasLength(clipboardCache) || !formatClipboardStr.contentEquals(clipboardCache)) {
                        if (!StringUtils.checkMobile(formatClipboardStr) && !StringUtils.checkPhone(formatClipboardStr)) {
                            continue;
                        }
                        // The number is cached before the dialog is shown, so declining still
                        // counts as offered.
                        prefercesService.put("clipboard_cache", formatClipboardStr);
                        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                        confirmDialog.setmTitleText(getString(R.string.call_dialog_clipboard));
                        // The message shows the raw clipboard text, while the confirm button dials
                        // the normalized callNumber.
                        confirmDialog.setMessageText(String.format(getString(R.string.call_dialog_clipboard_number), clipboardStr));
                        confirmDialog.setCenter(true);
                        confirmDialog.setmCancelText(getString(R.string.cancel));
                        final String callNumber = formatClipboardStr;
                        confirmDialog.setShowConfirm(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                Intent intent = new Intent(MainPagerIndicatorActivity.this, DialingActivity.class);
                                intent.putExtra("calleeNbr", callNumber);
                                intent.putExtra("comeFrom", CallUtil.CALL_COMEFROM_TYPE_1);
                                startActivity(intent);
                            }
                        });
                        confirmDialog.setDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Any dismissal, whether by confirm or cancel, reports step 4 and
                                // closes the pre-check chain.
                                onPreCheckListener.onChecked(4, true);
                            }
                        });
                        confirmDialog.show();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Needs query privilege on at least one of leads, customers or contacts. Without it, or for an
     * experience login, the chain skips straight to step 3. Otherwise SyncDataService is started
     * with syncDataResultReceiver, and that receiver decides whether to prompt; the listener
     * argument is not used.
     */
    private void checkSyncDeviceData(final OnPreCheckListener listener) {
        boolean hasReadPrivilege = false;
        boolean isPrivilegedQueryByLeads = DataUtils.isPrivileged("Leads", "query", prefercesService.getModelUserId(Common.ModuleName.LEADS));
        boolean isPrivilegedQueryByCut = DataUtils.isPrivileged("Customer", "query", prefercesService.getModelUserId(Common.ModuleName.CUSTOMER));
        hasReadPrivilege = isPrivilegedQueryByLeads || isPrivilegedQueryByCut || DataUtils.isPrivileged("Contact", "query", prefercesService.getModelUserId(Common.ModuleName.CONTACT));
        if (!hasReadPrivilege) {
            onChecked(3, true);
        } else {
            if (isExperienceType()) {
                onChecked(3, true);
                return;
            }
            Intent intent = new Intent(this, SyncDataService.class);
            intent.putExtra("param_result_receiver", syncDataResultReceiver);
            intent.putExtra("param_action", "com.elvania.crm.service.ACTION_SYNC_DEVICE_CALL_HISTORY_ON");
            startService(intent);
        }
    }

    /**
     * A missing loginType preference compares false, so only the exact value "experience" counts.
     */
    public boolean isExperienceType() {
        String loginType = MainApplication.getInstance().getPreferces().get("loginType");
        if ("experience".equals(loginType)) {
            return true;
        }
        return false;
    }

    /**
     * The preference key is built per user id. The stored value "no_need_alert" skips to step 1;
     * any other value hands the listener to LoginUtil, which takes over continuing the chain.
     */
    private void checkProUserAlert(OnPreCheckListener listener) {
        Long userId = DataUtils.getUserId();
        String alertTimeStr = prefercesService.get("pref_pro_user_alert_time_" + userId);
        if (StringUtils.hasLength(alertTimeStr) && "no_need_alert".equals(alertTimeStr)) {
            onChecked(1, true);
        } else {
            LoginUtil.checkProUserStatus(this, DataUtils.getLogin(), listener);
        }
    }


    /**
     * Reads the current version and the speechTip preferences without using them. It then always
     * reports step 2 when a listener is given; a null listener stops the chain here.
     */
    private void checkSpeechUpdate(OnPreCheckListener listener) {
        MainApplication.getInstance().getCurrentVersion();
        getSharedPreferences("speechTip", Context.MODE_PRIVATE);
        if (listener != null) {
            listener.onChecked(2, true);
        }
    }

    /**
     * Rebuilds the fragment list so the fields point at the fragments the framework restored
     * rather than the fresh ones created in initViews.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fragments = initFragments(savedInstanceState);
    }

    /**
     * A non-empty message list under the IM notify-content extra switches to the messages tab and
     * opens the chat screen, forwarding all of the intent's extras.
     */
    public void notificationToChat(Intent intent) {
        ArrayList messages = (ArrayList) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // 通知消息
        if (messages != null && !messages.isEmpty()) {
            mIndicator.setCurrentItem(VIEW_PAGER_INDEX_0);
            Intent intentChat = new Intent(this, ChatMainActivity.class);
            intentChat.putExtras(intent);
            startActivity(intentChat);
        }
    }

    /**
     * Two independent checks: a dynamic notification selects working world and calls onNotify on
     * that page. A work-tips notification selects messages and opens the custom notification
     * screen. One intent can trigger both.
     */
    public void toCutomNotification(Intent intent) {
        List messages = (List) intent.getSerializableExtra("module");
        // 自定义通知消息
        if (IMManager.isDynamicNotification(messages)) {
            mIndicator.setCurrentItem(VIEW_PAGER_INDEX_1);
            // The adapter is null during onCreate's first routing call, because initViews runs
            // first and sets it; the check guards against calls made before that.
            if (adapter != null && adapter.getItem(VIEW_PAGER_INDEX_1) != null) {
                ((WorkingWorldFragment) adapter.getItem(VIEW_PAGER_INDEX_1)).onNotify(mIndicator.getCurrentItem() == VIEW_PAGER_INDEX_1);
            }
        }
        if (IMManager.isWorkTipsNotification(messages)) {//待办任务通知
            mIndicator.setCurrentItem(VIEW_PAGER_INDEX_0);
            Intent intentChat = new Intent(this, CustomNotificationActivity.class);
            intentChat.putExtras(intent);
            startActivity(intentChat);
        }
    }

    /**
     * Closes an open voice-assistant dialog, then routes the intent. A notifyType extra that maps
     * to task opens the task detail.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (speechCommandFragment != null && speechCommandFragment.isVisible()) {
            speechCommandFragment.dismissAllowingStateLoss();
        }

        notificationToChat(intent);
        // 自定义通知消息
        toCutomNotification(intent);

        int notifyType = intent.getIntExtra("notifyType", 0);
        switch (Common.NotifyType.valueAt(notifyType)) {
            case task:
                ScheduleTask task = (ScheduleTask) intent.getSerializableExtra("task");
                // The notification id to cancel is the task id truncated to int, or 0 when the
                // task has no id.
                Long taskId = task.getId();
                NotificationUtils.getInstance().cancleNotification(taskId == null ? 0 : taskId.intValue());
                TaskUtils.toTaskDetail(this, taskId);
                break;
            default:
                break;
        }
    }

    /**
     * Handles two request codes here. 1001 is a successful purchase and forces a re-login; 40007
     * is a business-card scan result. All results are then forwarded to the user fragment only
     * when the pager is on the user tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:

                if (resultCode == Activity.RESULT_OK) {
                    Utils.showToast(R.string.buy_success_reLogin);//购买成功，请重新登录.
                    MainApplication.getInstance().clearPrefercesAndforwardLogin(this);
                }
                break;
            case 40007:
                // On scan success the vCard text is passed with the current user id as employeeId
                // so VCardUtil can add it as a lead or contact. On failure the scanner's
                // error-message extra is shown, if any data came back.
                if (resultCode == RESULT_OK && data != null) {
                    Utils.showToast(R.string.contacts_add_contacts_scan_success);
                    String vcard = data.getStringExtra("result_vcf");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAddByScan", true);
                    bundle.putLong("employeeId", DataUtils.getUserId());
                    bundle.putString("vcard", vcard);
                    VCardUtil.addLeadOrContact(this, getResources().getString(R.string.scan_info_save_tips), bundle);
                } else {
                    if (data != null) {
                        Utils.showToast(data.getStringExtra("error-message"));
                    }
                }
                break;
        }

        if (userFragment != null && mViewPager != null && mViewPager.getCurrentItem() == VIEW_PAGER_INDEX_4) {
            userFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Absent notifyType reads as the "other" value, so only an explicit other type counts as a
     * notification launch. A null intent returns false.
     */
    private boolean isFromNotify(Intent intent) {
        if (intent != null) {
            int type = intent.getIntExtra("notifyType", Common.NotifyType.other.getValue());
            return type != Common.NotifyType.other.getValue();
        }
        return false;
    }

    /**
     * ivShortCut must be found before initFragments, because the IM fragment receives it through
     * setShortCut. The indicator's listeners are set before setViewPager connects it to the pager.
     */
    public void initViews(Bundle savedInstanceState) {

        mViewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // Swiping between tabs is disabled; the pager changes page only through the indicator or
        // setCurrentItem.
        mViewPager.setNoScroll(true);
        mViewPager.setFaceCurrentItem(VIEW_PAGER_INDEX_1);

        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMITE);

        mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setPagerTabClickListener(this);
        mIndicator.setOnPageChangeListener(this);

        ivShortCut = (ImageView) findViewById(R.id.view_shortcut);

        fragments = initFragments(savedInstanceState);
        adapter = new MainFragmentPagerAdapter(fragments, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        mIndicator.setViewPager(mViewPager);

        // Logs an analytics event chosen by the current tab, then adds a new voice-command dialog
        // fragment tagged speech_control_dialog. Its reference is kept so onNewIntent can dismiss
        // it.
        ivShortCut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIndicator != null) {
                    if (mIndicator.getmSelectedTabIndex() == VIEW_PAGER_INDEX_1) {
                        MobclickAgent.onEvent(MainPagerIndicatorActivity.this, "j_Voice_assistant");
                    } else if (mIndicator.getmSelectedTabIndex() == VIEW_PAGER_INDEX_2) {
                        MobclickAgent.onEvent(MainPagerIndicatorActivity.this, "k_Voice_assistant");
                    } else {
                        MobclickAgent.onEvent(MainPagerIndicatorActivity.this, "f_Voice_assistant");
                    }
                }
                speechCommandFragment = SpeechCommandFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(speechCommandFragment, "speech_control_dialog");
                transaction.commitAllowingStateLoss();
                transaction.show(speechCommandFragment);
            }
        });

        mCoverLayout = (LinearLayout) findViewById(R.id.cover_layout);
        // Tapping the cover asks for READ_PHONE_STATE; the cover is hidden only when the
        // permission is granted.
        mCoverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestReadPhoneStatePermission();
            }
        });
    }


    private SpeechCommandFragment speechCommandFragment;

    /**
     * Always returns five pages in the fixed order of the index constants. The IM fragment is
     * registered for tab clicks because it is the only page registered in this file.
     */
    private List<CommonFragment> initFragments(Bundle savedInstanceState) {
        List<CommonFragment> fragments = new ArrayList<CommonFragment>();

        Fragment fragment = new IMMainFragment();

        ((CommonFragment) fragment).setTitle(getString(R.string.message));
        ((CommonFragment) fragment).setIconId(R.drawable.tab_message_selector);
        ((IMMainFragment) fragment).setShortCut(ivShortCut);
        fragments.add((CommonFragment) fragment);
        registerTabClickListener((IMMainFragment) fragment);

        workingWorldFragment = WorkingWorldFragment.newInstance(null, 9, false, null);
        workingWorldFragment.setTitle(getString(R.string.working_world));
        workingWorldFragment.setIconId(R.drawable.tab_working_world_selector);
        fragments.add(workingWorldFragment);

        mCrmFragment = new CrmFragment();
        mCrmFragment.setTitle(getString(R.string.crm));
        mCrmFragment.setIconId(R.drawable.tab_crm_selector);
        fragments.add(mCrmFragment);

        fragment = new WorkFragment();
        ((CommonFragment) fragment).setTitle(getString(R.string.work));
        ((CommonFragment) fragment).setIconId(R.drawable.tab_work_selector);
        fragments.add((CommonFragment) fragment);

        userFragment = new UserFragment();
        userFragment.setTitle(getString(R.string.user));
        userFragment.setIconId(R.drawable.tab_user_selector);
        fragments.add(userFragment);

        // 恢复状态时复用已存在的Fragment
        if (savedInstanceState != null && fmManager != null) {
            List<Fragment> list = fmManager.getFragments();
            for (Fragment f : list) {
                if (f instanceof IMMainFragment) {
                    unRegisterTabClickListener((IMMainFragment) fragments.get(0));
                    fragments.set(0, (CommonFragment) f);
                    registerTabClickListener((IMMainFragment) f);
                } else if (f instanceof WorkingWorldFragment) {
                    workingWorldFragment = (CommonFragment) f;
                    fragments.set(1, (CommonFragment) f);
                } else if (f instanceof CrmFragment) {
                    mCrmFragment = (CommonFragment) f;
                    fragments.set(2, (CommonFragment) f);
                } else if (f instanceof WorkFragment) {
                    fragments.set(3, (CommonFragment) f);
                } else if (f instanceof UserFragment) {
                    userFragment = (CommonFragment) f;
                    fragments.set(4, (CommonFragment) f);
                }
            }
        }
        return fragments;
    }

    /**
     * The first press shows the exit hint and arms the flag, and a main-looper handler clears it
     * after 2000 ms. A second press within that time calls moveTaskToBack, so the activity is kept
     * rather than finished.
     */
    @Override
    public void onBackPressed() {
        if (!isBackground) {
            isBackground = true;

            Utils.showToast(R.string.message_exit_app);

            @SuppressLint("HandlerLeak") Handler handler = new Handler(getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    isBackground = false;
                }
            };
            handler.sendEmptyMessageDelayed(0, 2000);

        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Asks the indicator to redraw its tabs, for example after a title or badge change; it is
     * ignored before the indicator exists.
     */
    @Override
    public void notifyUpdate() {
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View tabView, int tabIndex, int position) {
        tabSwitch(tabView, tabIndex, position);
    }

    /**
     * Passes each indicator tab click to every registered listener in the order they were
     * registered.
     */
    private void tabSwitch(View tabView, int tabIndex, int position) {
        if (tabClickListenerList != null) {
            synchronized (tabClickListenerList) {
                Iterator<OnPagerTabClickListener> it = tabClickListenerList.iterator();
                while (it.hasNext()) {
                    OnPagerTabClickListener onPagerTabClickListener = it.next();
                    onPagerTabClickListener.onClick(tabView, tabIndex, position);
                }
            }
        }
    }

    /**
     * Request code used for the cover-layout permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int READ_PHONE_STATE_PERMISSION = 9997;

    private void requestReadPhoneStatePermission() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        PermissionUtils.getInstance().performRequestPermissions(this, getString(R.string.read_phone_state_permission_desc), permissions, READ_PHONE_STATE_PERMISSION, new PermissionsResultListener() {

            @Override
            public void onPermissionGranted() {
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPermissionDenied() {

            }
        }, new PermissionCancel() {

            @Override public void cancelCallback() {
            }
        });
    }

    /**
     * Passes the scroll-state change to every registered page listener.
     */
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListenerList != null) {
            synchronized (pageChangeListenerList) {
                Iterator<ViewPager.OnPageChangeListener> iterator = pageChangeListenerList.iterator();
                while (iterator.hasNext()) {
                    ViewPager.OnPageChangeListener pageChangeListener = iterator.next();
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        }
    }

    /**
     * Passes scroll progress to every registered page listener.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListenerList != null) {
            synchronized (pageChangeListenerList) {
                Iterator<ViewPager.OnPageChangeListener> iterator = pageChangeListenerList.iterator();
                while (iterator.hasNext()) {
                    ViewPager.OnPageChangeListener pageChangeListener = iterator.next();
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }
    }

    /**
     * Hides the shortcut on the user tab and notifies page listeners before running guide logic.
     * Tab 1 asks working world to show its guide. On the first selection of tab 2, the CRM guide
     * shows with the indicator and shortcut hidden.
     */
    public void onPageSelected(int position) {
        if (ivShortCut != null) {
            ivShortCut.requestLayout();
            ivShortCut.setVisibility(position != VIEW_PAGER_INDEX_4 ? View.VISIBLE : View.INVISIBLE);
        }

        if (pageChangeListenerList != null) {
            synchronized (pageChangeListenerList) {
                Iterator<ViewPager.OnPageChangeListener> iterator = pageChangeListenerList.iterator();
                while (iterator.hasNext()) {
                    ViewPager.OnPageChangeListener pageChangeListener = iterator.next();
                    pageChangeListener.onPageSelected(position);
                }
            }
        }
        if (position == VIEW_PAGER_INDEX_1) {
            // 检查引导
            if (workingWorldFragment != null) {
                ((WorkingWorldFragment) workingWorldFragment).showGuide();
            }
        }
        if (position == VIEW_PAGER_INDEX_2) {
            if (mCrmFragment != null) {
                Context context = MainApplication.getInstance().getContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences("GuideShare", Context.MODE_PRIVATE);
                boolean isGuideShown = sharedPreferences.getBoolean("guide_market_create_list", false);
                // Once the guide flag is stored, later selections of the CRM tab skip the guide;
                // the early return still records the analytics event.
                if (isGuideShown) {
                    onMobileCount(position);
                    return;
                }
                // commit writes the flag at once, so the guide is shown only once even if the
                // process ends soon after.
                sharedPreferences.edit().putBoolean("guide_market_create_list", true).commit();
                CrmFragment crmFragment = ((CrmFragment) mCrmFragment);
                // 隐藏TabIndicator
                mIndicator.setVisibility(View.GONE);
                ivShortCut.setVisibility(View.GONE);
                // 检查引导
                crmFragment.showGuide();
            }
        }
        onMobileCount(position);
    }

    public void showIndicatorAndShortCut() {
        mIndicator.setVisibility(View.VISIBLE);
        ivShortCut.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each tab position to an analytics event name; any other position leaves the tag empty
     * and no event is sent.
     */
    private void onMobileCount(int position) {
        String tag = "";
        switch (position) {
            case VIEW_PAGER_INDEX_0:
                tag = "f_news";
                break;
            case VIEW_PAGER_INDEX_1:
                tag = "f_Working_cycle";
                break;
            case VIEW_PAGER_INDEX_2:
                tag = "f_Sale";
                break;
            case VIEW_PAGER_INDEX_3:
                tag = "f_To_work_in_an_office";
                break;
            case VIEW_PAGER_INDEX_4:
                tag = "f_My";
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(tag)) {
            MobclickAgent.onEvent(this, tag);
        }
    }

    @Override
    public void hideFace() {
        if (mViewPager != null) {
            // Collapsing the child pager height to 0 hides the face panel.
            mViewPager.setChildVPHeight(0);
        }
    }

    @Override
    public void showFace() {
        if (mViewPager != null) {
            // Adding 0.5 before the int cast rounds instead of truncating. With density 1.5, 263 ×
            // 1.5 = 394.5 plus 0.5 gives 395 px rather than 394.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // 这里计算比较麻烦，因为dp转换时，没有四舍五入，导致top表情不能完全显示，这里对px吧小数点位也加上了，代表+1px的高度
            mViewPager.setChildVPHeight((int) (263 * displayMetrics.density + 0.5f));
        }
    }

    /**
     * Clears both listener lists and releases the indicator, so pending callbacks reach no
     * fragment. It nulls the static instance before the superclass teardown, then removes this
     * activity from the application's registry by class name and hash code.
     */
    @Override
    public void onDestroy() {
        logger.debug("onDestroy()");
        if (tabClickListenerList != null) {
            tabClickListenerList.clear();
        }
        if (pageChangeListenerList != null) {
            pageChangeListenerList.clear();
        }
        if (mIndicator != null) {
            mIndicator.release();
        }
        instance = null;
        super.onDestroy();
        MainApplication.getInstance().removeActivity(getLocalClassName(), hashCode());
    }

    /**
     * Checks the bounds of searchIndex against the adapter count and checks the page's type. With
     * five pages, a searchIndex of 5 or -1 returns null rather than throwing.
     */
    @Override
    public List<Fragment> getFilterDataSet() {
        if (adapter != null && searchIndex >= 0 && searchIndex < adapter.getCount() && adapter.getItem(searchIndex) instanceof SearchDataSetAccessible) {
            return ((SearchDataSetAccessible) adapter.getItem(searchIndex)).getFilterDataSet();
        }
        return null;
    }

    /**
     * Same bounds and type guard as getFilterDataSet; when the guard fails the call does nothing.
     */
    @Override
    public void setFilterDataSet(List<Fragment> filterDataSet) {
        if (adapter != null && searchIndex >= 0 && searchIndex < adapter.getCount() && adapter.getItem(searchIndex) instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) adapter.getItem(searchIndex)).setFilterDataSet(filterDataSet);
        }
    }

    /**
     * Returns the selected set of the page at searchIndex, or null when the guard fails.
     */
    @Override
    public List<Fragment> getSelectedDataSet() {
        if (adapter != null && searchIndex >= 0 && searchIndex < adapter.getCount() && adapter.getItem(searchIndex) instanceof SearchDataSetAccessible) {
            return ((SearchDataSetAccessible) adapter.getItem(searchIndex)).getSelectedDataSet();
        }
        return null;
    }

    /**
     * Stores the selected set on the page at searchIndex; it does nothing when the guard fails.
     */
    @Override
    public void setSelectedDataSet(List<Fragment> selectedDataSet) {
        if (adapter != null && searchIndex >= 0 && searchIndex < adapter.getCount() && adapter.getItem(searchIndex) instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) adapter.getItem(searchIndex)).setSelectedDataSet(selectedDataSet);
        }
    }

    /**
     * Clears the search state of the page at searchIndex only; other pages are not touched.
     */
    @Override
    public void clear() {
        if (adapter != null && searchIndex >= 0 && searchIndex < adapter.getCount() && adapter.getItem(searchIndex) instanceof SearchDataSetAccessible) {
            ((SearchDataSetAccessible) adapter.getItem(searchIndex)).clear();
        }
    }

    /**
     * Shows the tab bar again after a page has hidden it; the shortcut button is not changed.
     */
    public void showIconTabPageIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideIconTabPageIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the device id and enabled as "1" or "0" to the server. On success it reads the remote
     * switch, stores it if non-null, then starts the service's call-history START action for both
     * values of isOpen. Error callbacks take no action.
     */
    private void goToSyncDeviceData(boolean isOpen) {
        String deviceId = PhoneUtils.getDeviceId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceID", deviceId);
        params.put("enabled", isOpen ? "1" : "0");
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_call_set_sync_enable, params, new SubRequestCallback<Object>() {

            @Override
            public void success(Object result) {
                SyncDataService.requestRemoteSwitch(MainPagerIndicatorActivity.this, new SubRequestCallback<SyncDataSwitch>() {

                    @Override
                    public void success(SyncDataSwitch result) {
                        if (result != null) {
                            prefercesService.setSyncDataSwitch(result);
                        }
                        Intent intent = new Intent(MainPagerIndicatorActivity.this, SyncDataService.class);
                        intent.putExtra("param_action", "com.elvania.crm.service.ACTION_SYNC_DEVICE_CALL_HISTORY_START");
                        intent.putExtra("param_result_receiver", syncDataResultReceiver);
                        startService(intent);
                    }

                    @Override
                    public void responseError(int code, String errorMsg) {
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void responseError(int code, String errorMsg) {
            }

            @Override
            public void serverFailure(RetrofitError error) {
            }
        }, false);
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * onReceiveResult runs there and can show dialogs. RESULT_OK prompts the user to enable sync;
     * any other code goes straight to step 3.
     */
    private ResultReceiver syncDataResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (Activity.RESULT_OK == resultCode) {
                mConfirmDialog = new ConfirmDialog(MainPagerIndicatorActivity.this);
                mConfirmDialog.setMessageText(getString(R.string.call_dialog_sync_device_history_enable));
                mConfirmDialog.setCenter(true);
                mConfirmDialog.setmCancelText(getString(R.string.cancel));
                mConfirmDialog.setShowConfirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // true:打开同步设备记录
                        // false:关闭同步设备记录
                        mConfirmDialog.dismiss();
                        // Confirm enables device-history sync and cancel disables it. Both dismiss
                        // first, so the dismiss listener below also fires and step 3 runs.
                        goToSyncDeviceData(true);
                    }
                });
                mConfirmDialog.setmCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // true:打开同步设备记录
                        // false:关闭同步设备记录
                        mConfirmDialog.dismiss();
                        goToSyncDeviceData(false);
                    }
                });
                mConfirmDialog.setDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of closing the prompt continues the pre-check chain at the
                        // clipboard step.
                        onChecked(3, true);
                    }
                });
                mConfirmDialog.show();
            } else {
                onChecked(3, true);
            }
        }
    };

    /**
     * Depends on initFragments placing CrmFragment at slot 2 and WorkFragment at slot 3; the casts
     * sit outside the try block. Re-running the work fragment's onActivityCreated with null is its
     * refresh path.
     */
    public void refreshUI() {
        CrmFragment crmFragment = (CrmFragment) fragments.get(2);
        WorkFragment workFragment = (WorkFragment) fragments.get(3);
        try {
            crmFragment.setDatas();
            workFragment.onActivityCreated(null);
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment gets the result first, so fragments that requested permissions
        // through this activity see their own request codes.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                if (f != null) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION:
                if (grantResults.length != 0) {
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_GRANTED:
                            break;
                        case PackageManager.PERMISSION_DENIED:
                            break;
                        default:
                            break;
                    }
                }
                break;
            // When the permission is granted for this code, CheckVersionTask continues its pending
            // upgrade; nothing happens if no task has been created yet.
            case 17888:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && checkVersionTask != null) {
                    checkVersionTask.handleUpgradeEvent();
                }
                break;

            default:
                break;
        }

    }


}
