/*
 * Checks the signed-in user's paid service or trial state against the server and shows the
 * matching reminder dialog, with most reminders limited to one showing per day. checkProUserStatus
 * makes an async login-info request, finds the current tenant and routes by charge flag and
 * experienceStatus to one of four dialogs. The day a reminder was shown is kept in preferences
 * under a key built from the user id. goTheVersion reports a new experience status to the server
 * and, on success, rebuilds the session through dealLogout, dealLogin and dealBaseData in that
 * order. The save helpers write server data into preferences and DAO tables and are public so
 * other code can reuse them.
 */
package com.elvania.crm.util.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.netease.helper.MessageHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.data.model.BaseData;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.data.model.dynamic.Topic;
import com.elvania.crm.data.model.dynamic.TopicType;
import com.elvania.crm.listener.OnPreCheckListener;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.service.LogoutService;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.elvania.crm.storage.dao.CboValueDaoImpl;
import com.elvania.crm.storage.dao.DepartmentDaoImpl;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.storage.dao.ManageUserDaoImpl;
import com.elvania.crm.storage.dao.RightDaoImpl;
import com.elvania.crm.storage.dao.UserDetailDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicDaoImpl;
import com.elvania.crm.storage.dao.dynamic.TopicTypeDaoImpl;
import com.elvania.crm.util.AES256Encryption;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.NotificationUtils;
import com.elvania.crm.util.RequestTaskUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.TaskAlarmManager;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.dynamic.DynamicUtil;
import com.elvania.crm.widget.login.BuyServiceOverDialogFragment;
import com.elvania.crm.widget.login.NewUserToProAlertDialogFragment;
import com.elvania.crm.widget.login.ProExperenceOverAlertDialogFragment;
import com.elvania.crm.widget.login.ProUserTimeAlertDialogFragment;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class LoginUtil {

    private static MainPagerIndicatorActivity mainActivity;

    /**
     * Used to log stack traces from failed database and logout steps; those failures are logged
     * and not rethrown.
     */
    private final static Logger logger = LoggerFactory.getLogger(LoginUtil.class);

    /**
     * 提示信息（提示相关时间到期，并且当天未提示）
     */
    public static void checkProUserStatus(final Activity activity, final Login login, final OnPreCheckListener onPreCheckListener) {
        // A missing login, user name or password ends the check silently, so onPreCheckListener is
        // never called in that case.
        if (null == login || !StringUtils.hasLength(login.getUserName()) || !StringUtils.hasLength(login.getPassword())) {
            return;
        }
        final StringBuffer loginName = new StringBuffer(login.getUserName());
        final StringBuffer loginPassword = new StringBuffer();
        loginPassword.append(login.getPassword());
        if (loginName.length() <= 0 || loginPassword.length() <= 0) {
            return;
        }
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("username", loginName.toString());
        try {
            // If encryption throws, the stack trace is printed and the request still goes out
            // without a "pwd" entry.
            maps.put("pwd", AES256Encryption.encrypt(loginPassword.toString()));// 加密
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The last argument is true and a callback is given, so the result arrives in success,
        // responseError or serverFailure; both failure paths just let the caller continue through
        // onChecked(1, true).
        HttpRequestProxy.getInstance().request(new TypeToken<Result<Login>>() {
        }.getType(), R.string.act_get_login_info, maps, new SubRequestCallback<Login>() {
            @Override
            public void success(Login loginInfo) {
                if (loginInfo == null) {
                    return;
                }
                // Puts the plain password from the caller onto the returned login, so any later
                // re-login (dealLogin through goTheVersion) can encrypt and send it again.
                loginInfo.setPassword(loginPassword.toString());

                Tenant currentTenant = DataUtils.getTenant();
                List<Tenant> services = loginInfo.getServices();
                if (null != currentTenant && null != services && services.size() > 0) {
                    // Tenants are matched on dbid against the tenant stored in DataUtils; the
                    // first match decides the outcome, and if none matches the loop ends and the
                    // caller is released below.
                    for (Tenant t : services) {
                        if (null != t && t.getDbid().longValue() == currentTenant.getDbid().longValue()) {
                            /** 收费用户需要弹框提示：7天之内到期需提示，到期后，需提示 */
                            if ("1".equals(loginInfo.getIsChargeUser())) {
                                // Paying users skip the trial rules below; the day is recorded
                                // even when dealBuyServiceTip shows nothing.
                                dealBuyServiceTip(activity, loginInfo, t, onPreCheckListener);
                                // 标志已提示
                                savaAlertTime();
                                return;
                            }

                            t.getServicestype().longValue();
                            int experienceStatus = t.getExperienceStatus();

                            // Status 2 (trial over) bypasses the once-a-day check, so its dialog
                            // and version switch run every time this check runs.
                            if (isAlreadTip() && experienceStatus != 2) {// 当天已提示过，直接返回
                                if (null != onPreCheckListener) {
                                    onPreCheckListener.onChecked(1, true);
                                }
                                return;
                            }

                            if (experienceStatus == 0) {
                                // goTheVersion is given a null activity, so on success it clears
                                // preferences and re-logs in place rather than restarting the app;
                                // the null listener means a failure there only shows a toast.
                                goTheVersion(null, login, t, 1, null);
                                // The day is not saved on this return path, so a user in status 0
                                // is prompted again on every check until the status changes.
                                showNewUserToProStatus(activity, login, t, onPreCheckListener);
                                return;
                            } else if (experienceStatus == 1) {
                                // With 1 to 7 days left the reminder dialog is shown; with more
                                // than 7 days neither branch runs and the method returns without
                                // calling onPreCheckListener.
                                if (t.getServiceDaysAvailable() <= 7 && t.getServiceDaysAvailable() > 0) {// 七天内到期
                                    showUpdateToProStatus(activity, login, t, onPreCheckListener);
                                    savaAlertTime();// 标志已提示,只提醒一次
                                } else if (t.getServiceDaysAvailable() <= 0) {// 已经过期
                                    savaAlertTime();
                                    // The dialog is shown before the version switch is requested;
                                    // both run, the request being asynchronous.
                                    showProExperienceOver(activity, login, t, onPreCheckListener);
                                    goTheVersion(null, login, t, 2, null);
                                }
                                return;
                            } else if (experienceStatus == 2) {// 体验到期

                                savaAlertTime();

                                goTheVersion(null, login, t, 2, null);
                                showProExperienceOver(activity, login, t, onPreCheckListener);
                            }
                            // Only status 2 and unknown status values reach this break; they fall
                            // through to the listener call and the day save below.
                            break;
                        }
                    }
                    if (null != onPreCheckListener) {
                        onPreCheckListener.onChecked(1, true);
                    }

                } else {
                    if (null != onPreCheckListener) {
                        onPreCheckListener.onChecked(1, true);
                    }
                }
                // Reached only after the loop ends or when there is no current tenant or no
                // services, so the day is also marked when no dialog was shown.
                savaAlertTime();
            }

            @Override
            public void responseError(int errCode, String errMsg) {
                if (null != onPreCheckListener) {
                    onPreCheckListener.onChecked(1, true);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                if (null != onPreCheckListener) {
                    onPreCheckListener.onChecked(1, true);
                }
            }
        }, true);
    }

    /** 收费用户服务到期提示 */
    private static void dealBuyServiceTip(Activity activity, Login login, Tenant tenant, OnPreCheckListener onPreCheckListener) {
        // The days left and admin flag come from the tenant, the expired flag from the login.
        int seviceType = gettSeviceType(tenant.getServiceDaysAvailable(), tenant.getIsadmin(), login.getIsExpired());
        // Type 5 never shows a dialog; types 1 and 3 (about to expire) show once per day; types 2,
        // 4 and -1 show on every check.
        if (seviceType == 5 || ((seviceType == 3 || seviceType == 1) && isAlreadTip())) {
            if (null != onPreCheckListener) {
                onPreCheckListener.onChecked(1, true);
            }
        } else {
            showBuyServiceOver(activity, login, tenant, seviceType, onPreCheckListener);
        }
    }

    /**
     * Maps days left, admin flag and expired flag to a dialog type. Example: 10 days gives 5; 3
     * days, isOver 0, admin 1 gives 1, non-admin gives 3; -2 days gives 2 for admin and 4
     * otherwise. Exactly 7 days, or 0 to 6 days with isOver not 0, falls through to -1.
     */
    private static int gettSeviceType(int daysAvailable, int isAdmin, int isOver) {
        int type = -1;
        if (daysAvailable > 7) {// 展示类型5（不提示）
            type = 5;
            return type;
        }

        // The upper bound is strict, so 7 days left matches neither this range nor the > 7 case
        // above.
        if (daysAvailable >= 0 && daysAvailable < 7 && isOver == 0) {
            if (isAdmin(isAdmin)) {
                type = 1;
            } else {
                type = 3;
            }
            return type;
        }
        if (daysAvailable < 0) {
            if (isAdmin(isAdmin)) {
                type = 2;
            } else {
                type = 4;
            }
        }
        return type;
    }

    /**
     * 当天是否已提示
     */
    private static boolean isAlreadTip() {
        // The key embeds the user id, so each account on the device keeps its own reminder day.
        String prefercesAlertTime = MainApplication.getInstance().getPreferces().get("pref_pro_user_alert_time_" + DataUtils.getUserId());// 获取保存的时间
        // Taken together, the two tests return true only when a day string is stored and it equals
        // today's day string; an empty or missing value returns false.
        if (StringUtils.hasLength(prefercesAlertTime) && (!StringUtils.hasLength(prefercesAlertTime) || DateUtils.getDay(DateUtils.parseToDate(DateUtils.getCurrentDate())).equals(prefercesAlertTime))) {
            return true;
        }
        return false;
    }

    /**
     * 保存提醒时间
     */
    private static void savaAlertTime() {
        // Stores today's day string under the same per-user key that isAlreadTip reads, which
        // suppresses once-a-day reminders until the date changes.
        MainApplication.getInstance().getPreferces().put("pref_pro_user_alert_time_" + DataUtils.getUserId(), DateUtils.getDay(DateUtils.parseToDate(DateUtils.getCurrentDate())));
    }

    /** 提示普通转高级（新人使用） */
    private static void showNewUserToProStatus(Activity activity, Login login, Tenant tenant, OnPreCheckListener onPreCheckListener) {
        // With no activity or login the dialog is skipped and the listener is not called, so the
        // caller waits for nothing.
        if (null == activity) {
            return;
        }

        if (null == login) {
            return;
        }

        NewUserToProAlertDialogFragment newUserToProAlertDialogFragment = new NewUserToProAlertDialogFragment();
        newUserToProAlertDialogFragment.setLoginAndTenant(login, tenant);
        newUserToProAlertDialogFragment.setOnPreCheckListener(onPreCheckListener);

        // Uses the platform fragment manager of the activity, not a support-library one.
        newUserToProAlertDialogFragment.show(activity.getFragmentManager(), "newUserToProAlertDialogFragment");
    }

    /**
     * 提示高级版即将到期（试用结束前7天）
     */

    private static void showUpdateToProStatus(final Activity activity, final Login login, final Tenant tenant, final OnPreCheckListener onPreCheckListener) {
        if (null == activity) {
            return;
        }

        if (null == login) {
            return;
        }

        // The dialog gets the listener and is expected to release the caller when it closes; this
        // method does not call the listener itself.
        ProUserTimeAlertDialogFragment proUserTimeAlertDialogFragment = new ProUserTimeAlertDialogFragment();
        proUserTimeAlertDialogFragment.setLoginAndTenant(login, tenant);
        proUserTimeAlertDialogFragment.setOnPreCheckListener(onPreCheckListener);

        proUserTimeAlertDialogFragment.show(activity.getFragmentManager(), "proUserTimeAlertDialogFragment");
    }

    /**
     * 试用结束 进入普通版
     */
    private static void showProExperienceOver(Activity activity, Login login, Tenant tenant, OnPreCheckListener onPreCheckListener) {
        if (null == activity) {
            return;
        }

        if (null == login) {
            return;
        }

        ProExperenceOverAlertDialogFragment proExperenceOverAlertDialogFragment = new ProExperenceOverAlertDialogFragment();
        proExperenceOverAlertDialogFragment.setLoginAndTenant(login, tenant);
        proExperenceOverAlertDialogFragment.setOnPreCheckListener(onPreCheckListener);

        // This dialog is shown under the same tag string as the reminder in showUpdateToProStatus.
        proExperenceOverAlertDialogFragment.show(activity.getFragmentManager(), "proUserTimeAlertDialogFragment");
    }

    /**
     * 服务过了有效期，提示续费
     */
    private static void showBuyServiceOver(Activity activity, final Login login, final Tenant tenant, int type, final OnPreCheckListener onPreCheckListener) {
        if (null == activity) {
            return;
        }

        if (null == login) {
            return;
        }

        BuyServiceOverDialogFragment buyServiceOverDialogFragment = new BuyServiceOverDialogFragment();
        buyServiceOverDialogFragment.setLoginAndTenant(login, tenant);
        buyServiceOverDialogFragment.setType(type);
        // Not cancelable, so back press or an outside touch cannot close it; the user must answer
        // through the dialog's own controls.
        buyServiceOverDialogFragment.setCancelable(false);
        buyServiceOverDialogFragment.setOnPreCheckListener(onPreCheckListener);

        buyServiceOverDialogFragment.show(activity.getFragmentManager(), "buyServiceOverDialogFragment");
    }

    /**
     * 与服务端交互，保存版本信息
     */
    public static void goTheVersion(final FragmentActivity activity, final Login login, final Tenant tenant, final int expertienceStatus, final OnPreCheckListener onPreCheckListener) {
        // The status is sent as a decimal string, for example 2 becomes "2".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("experienceStatus", String.valueOf(expertienceStatus));
        HttpRequestProxy.getInstance().request(Object.class, R.string.action_update_experience_status, paramsMap, new SubRequestCallback<Object>() {
            @Override
            public void success(Object data) {
                // A null activity means an in-app switch: preferences are cleared, login and base
                // data are reloaded on the current thread, and the main pager screen is refreshed
                // without a restart.
                if (activity == null) {
                    Config.clearPreferces();
                    dealLogin(login, tenant);
                    dealBaseData();
                    MainPagerIndicatorActivity.getInstance().refreshUI();
                } else {
                    // With an activity the full path runs: the session is logged out, rebuilt, and
                    // the app is restarted.
                    refreshLogin(activity, login, tenant);
                }
            }

            @Override
            public void responseError(int resultCode, String resultMsg) {
                Utils.showToast(R.string.pre_version_toast_fail);

                if (null != onPreCheckListener) {
                    onPreCheckListener.onChecked(1, true);
                }
            }

            @Override
            public void serverFailure(RetrofitError error) {
                Utils.showToast(R.string.pre_version_toast_fail);

                if (null != onPreCheckListener) {
                    onPreCheckListener.onChecked(1, true);
                }
            }
        }, true);
    }

    /**
     * Runs dealLogout, dealLogin and dealBaseData in that order; logout first clears stored login,
     * preferences and tables that the next two steps refill from the server.
     */
    private static void refreshLogin(final FragmentActivity activity, final Login login, final Tenant tenant) {
        if (login == null) {
            return;
        }

        // On the main thread the toast and progress dialog are shown directly and the blocking
        // network work moves to a named background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.pre_version_alert_change_service, Toast.LENGTH_LONG).show();
            Utils.showDialog(activity, false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 清除登录
                    dealLogout(activity);
                    // 保存登录
                    dealLogin(login, tenant);
                    // 加载数据
                    dealBaseData();

                    // The dialog is dismissed and the app restarted only after all three steps
                    // finish, whether they succeeded or not.
                    AsyncRun.run(new Runnable() {
                        @Override
                        public void run() {
                            Utils.dismissDialog();
                            MainApplication.getInstance().reStartApp();
                        }
                    });
                }
            }, "Thread-relogin-result").start();
        } else {
            // Off the main thread the toast and dialog are handed to AsyncRun, and the blocking
            // steps run on the current thread.
            AsyncRun.run(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApplication.getInstance().getApplicationContext(), R.string.pre_version_alert_change_service, Toast.LENGTH_LONG).show();
                    Utils.showDialog(activity, false);
                }
            });

            // 清除登录
            dealLogout(activity);
            // 保存登录
            dealLogin(login, tenant);
            // 加载数据
            dealBaseData();

            AsyncRun.run(new Runnable() {
                @Override
                public void run() {
                    Utils.dismissDialog();
                    MainApplication.getInstance().reStartApp();
                }
            });
        }
    }

    /**
     * Tears down the signed-in session: notifications, alarms, stored user, dynamic data and
     * several local tables. An exception stops the remaining clean-up steps but is only logged,
     * and the network resources in the finally block are released either way.
     */
    public static void dealLogout(Context context) {
        MessageHelper.clearRecord();
        try {
            // 清除所有通知
            NotificationUtils.getInstance().getNotificationManager().cancelAll();

            // 取消闹钟
            TaskAlarmManager.cancelTaskAlarm();

            PrefercesService sharedPreferenceService = MainApplication.getInstance().getPreferces();
            String code = null;
            // The login code is read before clearModelUser runs, so LogoutService still receives
            // it; with no stored login it gets null.
            if (sharedPreferenceService.getLogin() != null) {
                code = sharedPreferenceService.getLogin().getCode();
                sharedPreferenceService.clearModelUser();
            }

            //登出 停止服务
            Intent intent = new Intent(context, LogoutService.class);
            intent.putExtra("code", code);
            // The service is started even when no login was stored.
            context.startService(intent);

            DynamicUtil.shutdown();
            DynamicUtil.deleteAllDynamic();

            DBHelper db = DBHelper.getInstance();

            // 清除管理关系
            ((ManageUserDaoImpl) db.getDao(ManageUser.class)).deleteAll();
            // 清除角色权限
            ((RightDaoImpl) db.getDao(Right.class)).deleteAll();

            // 清除动态
            ((TopicTypeDaoImpl) db.getDao(TopicType.class)).deleteAll();
            ((TopicDaoImpl) db.getDao(Topic.class)).deleteAll();

            // 删除应用菜单
            ((AuthzAppDaoImpl) db.getDao(AuthzApp.class)).deleteAuthzApps();
            Config.clearPreferces();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        } finally {
            // 释放网络资源
            HttpUtil.releaseResource();
            RequestTaskUtil.clearResource();

            // Shuts down the request thread pool; the synchronous requests made right after by
            // dealLogin and dealBaseData pass a null callback.
            HttpRequestProxy.getInstance().shutdownThreadPool();
        }
    }

    /**
     * Repeats the login request synchronously and stores the result as the current session. An
     * empty user name or password, a null result or a null login payload leaves the stored session
     * unchanged, and exceptions after the response are printed, not thrown.
     */
    private static void dealLogin(Login login, Tenant currentTenant) {
        if (login == null) {
            logger.debug("Param login is null, dealLogin return");
            return;
        }
        List<Tenant> tenants = null;
        StringBuffer loginName = new StringBuffer(login.getUserName());
        StringBuffer loginPassword = new StringBuffer(login.getPassword());
        if (loginName.length() <= 0 || loginPassword.length() <= 0) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", loginName.toString());
        try {
            paramsMap.put("pwd", AES256Encryption.encrypt(loginPassword.toString()));// 加密
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A null callback makes this call block and return the RequestResult instead of using
        // callbacks.
        RequestResult result = HttpRequestProxy.getInstance().request(new TypeToken<Result<Login>>() {
        }.getType(), R.string.act_get_login_info, paramsMap, null, true);
        if (result != null) {
            try {
                Login loginInfo = (Login) result.getResultData();
                if (loginInfo != null) {
                    Gson gson = new Gson();
                    PrefercesService sharedPreferenceService = MainApplication.getInstance().getPreferces();
                    // Restores the plain password so the stored login can be used for the next
                    // re-login.
                    loginInfo.setPassword(loginPassword.toString());
                    login = loginInfo;
                    // 公用信息
                    sharedPreferenceService.setLogin(login);
                    // The login is kept both as an object and as JSON under "LOGIN_INFO"; later
                    // changes below rewrite both so they stay in step.
                    sharedPreferenceService.put("LOGIN_INFO", gson.toJson(login));
                    tenants = login.getServices();
                    if (tenants != null) { // 遍历租户 获取当前租户
                        for (Tenant tenant : tenants) {
                            // Here the tenant is matched by userId, not by dbid as in
                            // checkProUserStatus; with no match the passed-in tenant is the one
                            // stored.
                            if (currentTenant.getUserId().longValue() == tenant.getUserId().longValue()) {
                                currentTenant = tenant;
                                break;
                            }
                        }
                        if (null != currentTenant) {
                            // 保存租户信息
                            sharedPreferenceService.setTenant(currentTenant);
                            sharedPreferenceService.put("SERVICE_TENANT", gson.toJson(currentTenant));

                            String currentDisplayName = currentTenant.getDisplayName();
                            // A non-empty tenant display name replaces the login's display name,
                            // and the login is saved again.
                            if (StringUtils.hasLength(currentDisplayName)) {
                                login.setDisplayName(currentDisplayName);
                                sharedPreferenceService.setLogin(login);
                                sharedPreferenceService.put("LOGIN_INFO", gson.toJson(login));
                            }

                            DataUtils.saveLoginInfo(login);
                            DataUtils.saveTenantInfo(currentTenant);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads rights, user detail, departments, manage users and cbo values for the current user id
     * in that order; an exception at any step stops the later ones and is only printed.
     */
    private static void dealBaseData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", String.valueOf(DataUtils.getUserId()));
        RequestResult result = HttpRequestProxy.getInstance().request(new TypeToken<Result<BaseData>>() {
        }.getType(), R.string.act_get_base_data_relogin, paramsMap, null, true);
        if (result != null) {
            try {
                BaseData baseData = (BaseData) result.getResultData();
                if (baseData != null) {
                    List<Right> rights = baseData.getRights();
                    /** 存入权限 */
                    saveRights(rights);

                    // 保存用户详细信息
                    saveUserDetail(baseData.getUserDetail());

                    // 存入公司结构
                    saveOrganizations(baseData.getDepartments(), true);

                    List<ManageUser> manageUsers = baseData.getManageUsers();
                    /** 存入管理权限 */
                    saveManageUsers(manageUsers);
                    loadCboValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 存入权限 */
    public static void saveRights(List<Right> rights) throws SQLException {
        // The DAO lookup sits outside the try, so its SQLException reaches the caller; errors
        // while deleting or saving are logged instead.
        RightDaoImpl rightDaoImpl = (RightDaoImpl) DBHelper.getInstance().getDao(Right.class);
        try {

            // 删除旧数据
            rightDaoImpl.deleteAll(DataUtils.getUserId());
            for (Right right : rights) {
                right.setUserId(DataUtils.getUserId());
                // Every saved right is stamped with the current user id and a dept id of -2.
                right.setDeptId(-2L);

                rightDaoImpl.saveData(right);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Nothing here is caught, so a DAO failure propagates to the caller; in dealBaseData that ends
     * the remaining base-data steps.
     */
    public static void saveUserDetail(UserDetail userDetail) throws SQLException {
        Gson gson = new Gson();
        PrefercesService sharedPreferenceService = MainApplication.getInstance().getPreferces();
        // 保存用户详情
        sharedPreferenceService.setUserDetail(userDetail);
        sharedPreferenceService.put("SERVICE_USER_DETAIL", gson.toJson(userDetail));

        UserDetailDaoImpl userDetailDaoImpl = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);

        // 清除旧的
        userDetailDaoImpl.deleteByUserId(DataUtils.getUserId());

        // 保存新数据
        userDetailDaoImpl.saveData(userDetail);

        String displayName = userDetail.getDisplayName();
        Login loginInfo = sharedPreferenceService.getLogin();
        // 登录信息的显示名
        if (StringUtils.hasLength(displayName)) {
            loginInfo.setDisplayName(displayName);
            sharedPreferenceService.setLogin(loginInfo);
            sharedPreferenceService.put("LOGIN_INFO", gson.toJson(loginInfo));

            DataUtils.saveLoginInfo(loginInfo);
        }

        Tenant tenant = sharedPreferenceService.getTenant();
        // 租户的显示名
        if (StringUtils.hasLength(displayName)) {
            tenant.setDisplayName(displayName);
            sharedPreferenceService.setTenant(tenant);
            sharedPreferenceService.put("SERVICE_TENANT", gson.toJson(tenant));

            DataUtils.saveTenantInfo(tenant);
        }
    }

    /** 存入管理权限 */
    public static void saveManageUsers(List<ManageUser> manageUsers) throws SQLException {
        ManageUserDaoImpl manageUserDaoImpl = (ManageUserDaoImpl) DBHelper.getInstance().getDao(ManageUser.class);

        try {
            // Rows are added without deleting old ones; dealLogout empties this table first on the
            // re-login path. A null list is caught and logged.
            for (ManageUser manageUser : manageUsers) {
                manageUserDaoImpl.saveData(manageUser);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 存入公司结构
     */
    public static void saveOrganizations(List<Department> departments, boolean deleteAll) {
        try {
            // A null or empty list returns before anything is deleted, so existing departments and
            // employees stay even when deleteAll is true.
            if (departments == null || departments.isEmpty()) {
                return;
            }

            EmployeeDaoImpl userImpl = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);

            DepartmentDaoImpl departmentImpl = (DepartmentDaoImpl) DBHelper.getInstance().getDao(Department.class);

            if (deleteAll) {
                userImpl.deleteAll();
                departmentImpl.deleteAll();
            }

            List<Employee> users = null;
            for (Department department : departments) {
                /** 更新部门 */
                departmentImpl.saveOrUpdate(department);
                users = department.getUserList();

                if (users != null && !users.isEmpty()) {
                    for (Employee user : users) {
                        // Each employee takes its department's id and name before being stored, so
                        // employees can be looked up by department.
                        user.setDeptId(department.getId());
                        user.setDeptName(department.getDeptName());
                        /** 更新员工 */
                        userImpl.saveOrUpdate(user);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public static void loadCboValue() throws SQLException {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", CboValue.Type.intValuesToString());
        // The ids of all CboValue types are sent as one string and the matching values come back
        // as a list.
        RequestResult result = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CboValue>>>() {}.getType(), R.string.action_common_loadCboValue, paramsMap, null, true);
        if (result != null) {
            try {
                List<CboValue> cboList = (List<CboValue>) result.getResultData();
                // The table is replaced only when the server returns at least one value; an empty
                // or null list leaves the old values in place.
                if (cboList != null && !cboList.isEmpty()) {

                    CboValueDaoImpl cboValueDaoImpl = (CboValueDaoImpl) DBHelper.getInstance().getDao(CboValue.class);

                    // 清空原来的数据
                    cboValueDaoImpl.deleteAll();
                    // 保存cbo数据
                    for (CboValue cboValue : cboList) {
                        cboValueDaoImpl.saveData(cboValue);
                    }
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
    }

    public static boolean checkHonor20Version() {
        String model = Build.MODEL;
        // Compares the device model against one fixed model string, ignoring case.
        return "YAL-AL00".equalsIgnoreCase(model);
    }

    /**
     * 是否是管理员
     */
    private static boolean isAdmin(int isAdmin) {
        // Only the value 1 counts as admin; 0, negatives and any other number return false.
        if (isAdmin == 1) {
            return true;
        }
        return false;
    }

}
