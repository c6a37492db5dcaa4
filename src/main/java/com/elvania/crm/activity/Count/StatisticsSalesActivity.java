/*
 * Opens the bundled statistics web page with the module fixed to sales_opportunities, passing the
 * signed-in user's code, database id, display name, image server, API address and app version in
 * the query string.
 */
package com.elvania.crm.activity.Count;

import android.os.Bundle;

import com.elvania.crm.activity.CommonCordovaActivity;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.util.DataUtils;

import java.net.URLEncoder;

/**
 * 销售机会统计
 *
 */
public class StatisticsSalesActivity extends CommonCordovaActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String code = DataUtils.getLogin().getCode();
        String dbId = String.valueOf(DataUtils.getDbId());
        // Only the name is URL-encoded, so spaces or non-ASCII characters in it cannot split the
        // query; the other values go in as they are.
        String name = URLEncoder.encode(DataUtils.getDisplayName());
        String imageServer = DataUtils.getImageServer();
        String apiurl = Config.getAccessUrl();

        String version = "android_" + DataUtils.getVersionCode();
        loadUrl("file:///android_asset/www/index_statistics_main.html?code=" + code + "&dbid="
                + dbId + "&name=" + name + "&imageServer=" + imageServer
                + "&accessUrl=" + apiurl + "&module=sales_opportunities&version=" + version);
    }
}
