/*
 * Opens the bundled statistics web page for the module named in the intent, passing the signed-in
 * user's code, database id, display name, image server, API address and app version as query
 * parameters.
 */
package com.elvania.crm.activity.Count;

import android.content.Intent;
import android.os.Bundle;

import com.elvania.crm.activity.CommonCordovaActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.util.DataUtils;

import java.net.URLEncoder;

/**
 * 记录统计，根据传入的module在webview页面中显示对应的统计
 */
public class StatisticsActiveRecordActivity extends CommonCordovaActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String code = DataUtils.getLogin().getCode();
        String dbId = String.valueOf(DataUtils.getDbId());
        // Only the display name is URL-encoded, using the platform default charset of the
        // one-argument encode; the other values are appended as they are.
        String name = URLEncoder.encode(DataUtils.getDisplayName());
        String imageServer = DataUtils.getImageServer();
        String apiurl = Config.getAccessUrl();

        Intent intent = getIntent();
        // A missing extra is appended to the URL as the text null.
        String module = intent.getStringExtra("module");

        String version = "android_" + DataUtils.getVersionCode();
        loadUrl("file:///android_asset/www/index_statistics_main.html?code=" + code + "&dbid="
                + dbId + "&name=" + name + "&imageServer=" + imageServer
                + "&accessUrl=" + apiurl + "&module=" + module + "&version=" + version);
    }
}
