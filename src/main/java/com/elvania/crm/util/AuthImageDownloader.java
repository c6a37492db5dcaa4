/*
 * Makes Universal Image Loader's network fetches carry the same code and dbid headers as the API
 * calls. The values are read from MainApplication's preferences on every new connection, so a new
 * login or tenant applies to the next image.
 */
package com.elvania.crm.util;

import android.content.Context;

import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 图片下载：网络图片的请求带上登录凭证（code）与租户（dbid），与接口请求的头相同
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        // Each header is left off when the login code or tenant id is missing, rather than sent
        // empty.
        if (login != null && StringUtils.hasLength(login.getCode())) {
            conn.setRequestProperty("code", login.getCode());
        }
        Tenant tenant = MainApplication.getInstance().getPreferces().getTenant();
        if (tenant != null && tenant.getDbid() != null) {
            conn.setRequestProperty("dbid", String.valueOf(tenant.getDbid()));
        }
        return conn;
    }
}
