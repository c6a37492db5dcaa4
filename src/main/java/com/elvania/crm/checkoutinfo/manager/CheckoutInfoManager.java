/*
 * Wraps four server actions behind ICheckoutInfoManager: reading the device-binding record,
 * validating a code, requesting a code and checking expiry. Each method builds or receives a
 * parameter map and sends it through HttpRequestProxy with a SubRequestCallback. Server-reported
 * errors and transport failures are folded into the listener's single onFailure. The lazily
 * created shared instance has no instance fields, so its methods can be called in any order.
 */
package com.elvania.crm.checkoutinfo.manager;

import android.os.Build;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.checkoutinfo.beans.UserDeviceBean;
import com.elvania.crm.checkoutinfo.interfaces.ChecklsAboutToExpireListener;
import com.elvania.crm.checkoutinfo.interfaces.CommHttpListener;
import com.elvania.crm.checkoutinfo.interfaces.ICheckoutInfoManager;
import com.elvania.crm.checkoutinfo.interfaces.VerifyEquipmentBindListener;
import com.elvania.crm.data.model.ChecklsExpireInfo;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.logic.packageversion.manager.PackageManager;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class CheckoutInfoManager implements ICheckoutInfoManager {

    /**
     * Public and mutable, so other code can reassign or clear it; getCheckoutInfoManager creates a
     * new instance whenever it is null.
     */
    public static CheckoutInfoManager checkoutInfoManager = null;

    /**
     * Double-checked lazy creation. The outer null test skips the lock after the first call. The
     * inner test keeps two threads that both saw null from each building an instance. The monitor
     * used is the PackageManager class object.
     */
    public static CheckoutInfoManager getCheckoutInfoManager() {
        if (checkoutInfoManager == null) {

            synchronized (PackageManager.class) {
                if (checkoutInfoManager == null) {
                    checkoutInfoManager = new CheckoutInfoManager();
                }
            }

        }
        return checkoutInfoManager;
    }

    /**
     * Identifies the caller by dbid, uid, the device brand from Build.BRAND and a device number
     * from HttpUtil, and passes the returned UserDeviceBean to the listener.
     */
    @Override
    public void verifyEquipmentBindCode(final VerifyEquipmentBindListener listener, boolean isCheck) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dbid", String.valueOf(DataUtils.getDbId()));
        params.put("uid", String.valueOf(DataUtils.getUserId()));
        params.put("deviceType", Build.BRAND);
        params.put("deviceNum", HttpUtil.getMobileDeviceId());
        // The key is sent only when the flag is false. For example, false adds isCheck="false",
        // while true leaves the map with just its four identity entries.
        if (!isCheck) {
            params.put("isCheck", isCheck + "");
        }

        HttpRequestProxy.getInstance().request(UserDeviceBean.class, R.string.action_crmUser_getUserDeviceInfo, params,
                new SubRequestCallback<UserDeviceBean>() {

                    @Override
                    public void success(UserDeviceBean data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }

                    // The error code and message are dropped, so the listener cannot tell a server
                    // rejection from a network failure.
                    @Override
                    public void responseError(int code, String msg) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }, true);
    }

    /**
     * Validates a caller-built params map. Unlike the other three requests, it shows a toast
     * itself on either kind of failure, so the user already sees a message before onFailure runs.
     */
    @Override
    public void bindEquipmentCode(final CommHttpListener<Object> listener, Map<String, String> params) {

        HttpRequestProxy.getInstance().request(Object.class, R.string.action_common_validateCode, params,
                new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        // Shows the server's own message text as is, before notifying the
                        // listener.
                        Utils.showToast(msg);
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        // Transport failures use a fixed localized string, fetched through the
                        // application context because this class holds no activity.
                        Utils.showToast(MainApplication.getInstance().getContext().getString(R.string.net_connection_error));
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }, false);

    }

    /**
     * Requests a code with caller-supplied params. Failures show nothing to the user and leave any
     * feedback to the listener.
     */
    @Override
    public void getVerifyCode(final CommHttpListener<Object> listener, Map<String, String> params) {

        HttpRequestProxy.getInstance().request(Object.class, R.string.action_common_getCode, params,
                new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }, true);

    }

    /**
     * Sends an empty parameter map; this class adds no user or device fields to the expiry check.
     */
    @Override
    public void checklsAboutToExpire(final ChecklsAboutToExpireListener listener) {

        Map<String, String> params = new HashMap<String, String>();
        HttpRequestProxy.getInstance().request(ChecklsExpireInfo.class, R.string.action_verify_checklsAboutToExpire, params,
                new SubRequestCallback<ChecklsExpireInfo>() {

                    @Override
                    public void success(ChecklsExpireInfo data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }

                    @Override
                    public void responseError(int code, String msg) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }

                }, false);
    }
}
