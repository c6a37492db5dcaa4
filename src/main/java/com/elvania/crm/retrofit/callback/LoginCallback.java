/*
 * Handles the login response. On a success code it stores the returned Login in preferences, along
 * with the sole tenant when there is exactly one. It then tells an OnResultCheckListener whether
 * to open the main screen, the tenant picker or registration; any other outcome is reported as an
 * error. success picks the path, dealLoginSuccessResult moves the storage work off the main
 * thread, and dealResult persists the data and decides the route. Routing calls reach the listener
 * through notifyFilter and notifyResult. Once toCancle is set, success and failure both return
 * without notifying anyone.
 */
package com.elvania.crm.retrofit.callback;

import android.os.Looper;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.activity.MainPagerIndicatorActivity;
import com.elvania.crm.activity.calendar.DateUtil;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.retrofit.AsyncRun;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.CleanLoginDataUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginCallback extends RequestCallback<Login> {
    private final Logger logger    = LoggerFactory.getLogger(getClass());
    /**
     * Copied once when the class is initialised, so later changes to HttpRequestProxy.debug are
     * not seen here.
     */
    private static boolean debug = HttpRequestProxy.debug;

    private final OnResultCheckListener listener;
    private String password;
    private String userName;
    private boolean toCancle;
    /**
     * Compared against "100" and "101" in success. When it matches either, local login data is
     * cleared before the new login is stored; null or any other value skips the clearing.
     */
    private String experienceType;

    public LoginCallback(String userName, String password, OnResultCheckListener listener) {
        // Passes a null listener and showToast true to the base class, so the base class's own
        // dispatching has no listener to call; this class keeps its own listener field instead.
        super(null, true);
        this.listener = listener;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Overrides the base setter so the flag lives in this class's own field, which is the one
     * success and failure here check.
     */
    @Override
    public void setToCancle(boolean toCancle) {
        this.toCancle = toCancle;
    }

    public void setExperienceType(String experienceType) {
        this.experienceType = experienceType;
    }

    @Override
    public void success(final Result<Login> loginResult, Response response) {
        // A cancelled login drops the result silently, and the listener gets no error either.
        if (toCancle) {
            if (debug) logger.info(getClass() + " need to cancle, return");
            return;
        }
        try {
            // A null body is turned into an exception so it lands in the catch below and ends as a
            // plain error notification.
            if (loginResult == null) {
                throw new NullPointerException("loginResult is null");
            }
            if (debug) {
                logger.debug("loginResult resultCode -> " + loginResult.getResultCode() + "; data -> " + (loginResult.getData() == null ? "null" : loginResult.getData().toString()) + "; errorMessage -> " + (loginResult.getErrorMsg() == null ? "null" : loginResult.getErrorMsg()) + "; response -> " + (response == null ? "null" : response.getReason()));
            }
            final Login login = loginResult.getData();
            final int resultCode = loginResult.getResultCode();
            Common.HttpStatusCode status = Common.HttpStatusCode.valueOf(resultCode);
            boolean isExperienceOrTrialExperience = "100".equals(experienceType) || "101".equals(experienceType);
            if (Common.HttpStatusCode.SUCCESS_OK.equals(status)) {
                if (isExperienceOrTrialExperience) {
                    // The new login is processed only from the cleanup callback, so the previous
                    // session's stored data is removed before dealResult writes the new one. The
                    // running main activity instance, if any, is finished at that point.
                    CleanLoginDataUtil.cleanLoginData(MainApplication.getInstance().getContext(), new CleanLoginDataUtil.CleanCallBack() {
                        @Override
                        public void cleanBack() {
                            MainPagerIndicatorActivity mainPagerIndicatorActivity = MainPagerIndicatorActivity.getInstance();
                            if (mainPagerIndicatorActivity != null) {
                                mainPagerIndicatorActivity.finish();
                            }
                            dealLoginSuccessResult(login);
                        }
                    });
                } else {
                    dealLoginSuccessResult(login);
                }
            } else {
                String errorMsg = loginResult.getErrorMsg();
                // Falls back to the generic login-error string when the server gave no message,
                // then appends the code; for example, message "Bad password" with code 401 becomes
                // "Bad password(401)".
                final String errorMessage = (StringUtils.hasLength(errorMsg) ? errorMsg : MainApplication.getInstance().getString(R.string.status_code_login_error)).concat("(").concat(String.valueOf(resultCode)).concat(")");
                // The listener hears about a failed code twice: error() through notifyFilter, and
                // responseError below, which is called directly on the current thread rather than
                // routed.
                notifyFilter(OnResultCheckListener.RESULT_TYPE_ERROR, errorMessage);

                if (this.listener != null) {
                    this.listener.responseError(resultCode, errorMessage);
                }
            }
        } catch (Exception e) {
            // Any exception, including the null-body case, ends as an error notification without a
            // message.
            if (debug) logger.error(Utils.getStackTrace(e).toString());
            notifyFilter(OnResultCheckListener.RESULT_TYPE_ERROR);
        }
    }

    private void notifyFilter(int resultType) {
        notifyFilter(resultType, null, null);
    }

    private void notifyFilter(int resultType, Login login) {
        notifyFilter(resultType, login, null);
    }

    private void notifyFilter(int resultType, String errorMessage) {
        notifyFilter(resultType, null, errorMessage);
    }

    /**
     * Does nothing without a listener. Off the main thread the dispatch is handed to AsyncRun.run;
     * on the main thread the listener is called inline.
     */
    private void notifyFilter(final int resultType, final Login login, final String errorMessage) {
        if (this.listener != null) {
            if(Looper.getMainLooper()!=Looper.myLooper()){
                AsyncRun.run(new Runnable(){
                @Override
                public void run() {
                    notifyResult(resultType,login,errorMessage);
                }
            });
            } else {
                notifyResult(resultType,login,errorMessage);
            }
        }
    }
    private void notifyResult(int resultType, Login login, String errorMessage) {
        OnResultCheckListener listener = this.listener;
        if (listener == null) {
            return;
        }
        // Maps each result type to one listener method. RESULT_TYPE_ERROR and any unknown type
        // both end in error(), and errorMessage is not passed on to the listener.
        switch (resultType) {
            case OnResultCheckListener.RESULT_TYPE_FORWARD_MAIN:
                listener.forwardMain();
                break;
            case OnResultCheckListener.RESULT_TYPE_FORWARD_REGISTER:
                listener.forwardRegister();
                break;
            case OnResultCheckListener.RESULT_TYPE_FORWARD_TENANT:
                listener.forwardChooseTenant(login);
                break;
            case OnResultCheckListener.RESULT_TYPE_ERROR:
            default:
                StringUtils.hasLength(errorMessage);
                this.listener.error();
                break;
        }
    }
    /**
     * Runs on a worker thread when success arrived on the main thread. Attaches the password given
     * to the constructor, then stores the login both as an object and as JSON under LOGIN_INFO
     * before choosing the route.
     */
    private void dealResult(Login login) {
        login.setPassword(password);

        Gson gson = new Gson();
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        preferces.setLogin(login);
        preferces.put("LOGIN_INFO", gson.toJson(login));

        List<Tenant> mServices = login.getServices();
        // With no service list the user is sent to registration. This path also skips the per-day
        // logged-in flag, which is written only after a tenant route is chosen.
        if (mServices != null) {
            // Exactly one tenant is selected automatically. An empty list or several tenants go to
            // the tenant chooser, so a list of size 0 is treated like a multi-tenant login.
            if (mServices.size() == 1) {
                Tenant tenant = mServices.get(0);
                preferces.setTenant(tenant);
                preferces.put("SERVICE_TENANT", gson.toJson(tenant));
                String displayName = tenant.getDisplayName();
                // A non-empty tenant display name replaces the login's own, and the login is
                // written again so LOGIN_INFO holds the updated name.
                if (StringUtils.hasLength(displayName)) {
                    login.setDisplayName(displayName);
                    preferces.setLogin(login);
                    preferces.put("LOGIN_INFO", gson.toJson(login));
                }
                DataUtils.saveLoginInfo(login);
                DataUtils.saveTenantInfo(tenant);
                notifyFilter(OnResultCheckListener.RESULT_TYPE_FORWARD_MAIN);
            } else {
                notifyFilter(OnResultCheckListener.RESULT_TYPE_FORWARD_TENANT, login);
            }
            // 设置当天已登陆标志
            preferces.putBoolean("logined-today_" + DateUtil.getCurrenteDayStartTime(), true);
        } else {
            notifyFilter(OnResultCheckListener.RESULT_TYPE_FORWARD_REGISTER);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // Logged before the cancel check, so cancelled requests still produce this debug line.
        if (debug) logger.debug("retrofitError -> " + retrofitError.getMessage());
        if (toCancle) {
            if (debug) logger.info(getClass() + " need to cancle, return");
            return;
        }
        Response response = retrofitError.getResponse();
        // A 408 status gets the duplicate-request message. Every other failure, including one with
        // no HTTP response at all, gets the generic login-error message.
        if (response != null && response.getStatus() == 408) {
            Utils.showToast(R.string.net_request_duplicated);
        } else {
            Utils.showToast(R.string.status_code_login_error);
        }
        notifyFilter(OnResultCheckListener.RESULT_TYPE_ERROR);
    }
    /**
     * Keeps preference writing and JSON serialisation off the main thread by starting a named
     * thread when called on the main looper; on any other thread dealResult runs inline. A null
     * login reports an error instead.
     */
    private void dealLoginSuccessResult(final Login login) {
        if (login != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dealResult(login);
                    }
                }, "Thread-login-result").start();
            } else {
                dealResult(login);
            }
        } else {
            notifyFilter(OnResultCheckListener.RESULT_TYPE_ERROR, login);
        }
    }

    /**
     * Listener contract for login outcomes. The constants are the resultType values that
     * notifyFilter accepts and notifyResult switches on.
     */
    public interface OnResultCheckListener extends SubRequestCallback<Login> {
        static final int RESULT_TYPE_ERROR = 0x0;
        static final int RESULT_TYPE_FORWARD_MAIN = 0x1;
        static final int RESULT_TYPE_FORWARD_REGISTER = 0x2;
        static final int RESULT_TYPE_FORWARD_TENANT = 0x3;

        void forwardMain();
        void forwardRegister();
        void forwardChooseTenant(Login login);
        void error();
    }

}
