/*
 * An OkHttp 3 interceptor that copies each request and sets headers for device, language, session
 * code, tenant and app version. It then sends the copy on down the chain.
 */
package com.elvania.crm.retrofit.interceptor;

import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.HttpUtil;
import com.elvania.crm.util.PhoneUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The headers of CommonRequestInterceptor (device, language, session code, tenant, version) for an
 * OkHttp 3 client.
 */
public class CommonRequestInterceptor1 implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any header of the same name already on the request, so these values
        // win over ones set by the caller.
        Request.Builder builder = chain.request().newBuilder();
        builder.header("User-Agent", HttpUtil.getMobileInfo());
        builder.header("deviceID", PhoneUtils.getDeviceId());
        builder.header("Content-Language",
                MainApplication.getInstance().getContext().getResources().getConfiguration().locale.getLanguage());
        builder.header("IM_AUTH_TOKEN", "IM_AUTH_TOKEN_PLACEHOLDER");
        PrefercesService prefercesService = MainApplication.getInstance().getPreferces();
        // Request.Builder.header rejects a null value, so code and dbid are set only when the
        // preferences, the login or tenant, and the value itself are all present. Otherwise the
        // request goes out without them.
        if (null != prefercesService) {
            Login login = prefercesService.getLogin();
            Tenant tenant = prefercesService.getTenant();
            if (null != login && null != login.getCode()) {
                builder.header("code", login.getCode());
            }
            if (null != tenant && null != tenant.getDbid()) {
                builder.header("dbid", String.valueOf(tenant.getDbid()));
            }
        }
        builder.header("version", String.valueOf(DataUtils.getVersionCode()));
        builder.header("Version_Name", String.valueOf(DataUtils.getVersionName()));
        return chain.proceed(builder.build());
    }
}
