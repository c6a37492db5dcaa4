/*
 * Opens a bundled Cordova web page for the feedback module and passes the login, user and tenant
 * details to it in the query string. onCreate registers the activity with MainApplication, picks
 * the page from the release setting and the package type, appends the parameters and loads the
 * result. onDestroy removes the same registration by class name and hash code.
 */
package com.elvania.crm.activity;

import android.os.Bundle;

import com.elvania.crm.data.constant.Config;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.logic.packageversion.interfaces.IPackageManager;
import com.elvania.crm.logic.packageversion.manager.PackageManager;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;

import java.net.URLEncoder;

import org.apache.cordova.CordovaActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 意见反馈
 */
public class FeedBackActivity extends CordovaActivity {
    private Logger logger = LoggerFactory.getLogger(FeedBackActivity.class);

    IPackageManager mPackageManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.getInstance().addActivity(this);

        mPackageManager = PackageManager.getPackageManager();

        StringBuilder builder = new StringBuilder();

        // When the release setting equals DEFAULT the page depends on the package type; any other
        // setting loads the test page.
        if (Config.Web.release == Config.Web.DEFAULT) {
            // With no package manager no page path is appended, and the URL starts directly with
            // "code=".
            if (null != mPackageManager) {
                // package type: 0 = pro, 1 = uat, 2 = vip
                switch (mPackageManager.getCurrentPachageType()) {
                case 0:
                    builder.append("file:///android_asset/www/index_pro.html");
                    builder.append("?");
                    break;
                case 1:
                    builder.append("file:///android_asset/www/index_uat.html");
                    builder.append("?");
                    break;
                case 2:
                    builder.append("file:///android_asset/www/index_vip.html");
                    builder.append("?");
                    break;
                // A package type other than 0, 1 or 2 loads the uat page, the same as type 1.
                default:
                    builder.append("file:///android_asset/www/index_uat.html");
                    builder.append("?");
                    break;
                }
            }

        } else {
            builder.append("file:///android_asset/www/index_test.html");
            builder.append("?");
        }

        builder.append("code=");
        builder.append(DataUtils.getLogin().getCode());
        builder.append("&dbid=");
        builder.append(DataUtils.getDbId());
        builder.append("&name=");
        // The display name and web-app URL are URL-encoded. The single-argument encode uses the
        // platform default charset. Other values are appended as they are.
        builder.append(URLEncoder.encode(DataUtils.getDisplayName()));
        builder.append("&mobile=");
        builder.append(DataUtils.getUserMobile());
        builder.append("&accessUrl=");
        builder.append(Config.getAccessUrl());
        builder.append("&module=");
        builder.append("feedback");
        builder.append("&version=");
        // The version is sent as "android_" followed by the version code.
        builder.append("android_" + DataUtils.getVersionCode());

        Tenant tenant = DataUtils.getTenant();

        // The webapp parameters are added only when a tenant exists and the value has length by
        // StringUtils.hasLength; otherwise each is left out of the query string.
        if (null != tenant) {
            if (StringUtils.hasLength(tenant.getWebappUrl())) {
                builder.append("&webapp_url=");
                builder.append(URLEncoder.encode(tenant.getWebappUrl()));

            }
            if (StringUtils.hasLength(tenant.getWebappVer())) {
                builder.append("&webapp_ver=");
                builder.append(tenant.getWebappVer());
            }
        }

        // The full URL is logged before and after loading.
        logger.info("accessUrl::" + builder.toString());

        loadUrl(builder.toString());

        logger.info("url::" + builder.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removal uses the local class name and this instance's hash code, matching the instance
        // added in onCreate.
        MainApplication.getInstance().removeActivity(getLocalClassName(), this.hashCode());
    }
}
