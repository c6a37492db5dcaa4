/*
 * Adds the basic client headers for calls made without a login: user agent, UI language, a fixed
 * form-urlencoded UTF-8 content type and the app version code. Unlike CommonRequestInterceptor, it
 * sends no device id, code, dbid or version name.
 */
package com.elvania.crm.retrofit.interceptor;

import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.HttpUtil;

import retrofit.RequestInterceptor;

/**
 * Request interceptor that sends no login code.
 */
public class NoCodeRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        //Request Info
        request.addHeader("User-Agent", HttpUtil.getMobileInfo());
        request.addHeader("Content-Language", MainApplication.getInstance().getContext().getResources().getConfiguration().locale.getLanguage());
        request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=".concat("UTF-8"));
        request.addHeader("version", String.valueOf(DataUtils.getVersionCode()));
    }

}
