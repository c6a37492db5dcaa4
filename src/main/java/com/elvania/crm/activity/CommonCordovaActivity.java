/*
 * Builds a URL to a web page bundled in assets and loads it in the Cordova web view. The page is
 * picked by build config and package type, and session values are passed as query parameters.
 * handleIntent reads the "module" and "activityId" extras before the URL is built. The activity
 * registers with MainApplication on create and is removed by class name and hash code on destroy.
 */
package com.elvania.crm.activity;

import android.content.Intent;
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

public class CommonCordovaActivity extends CordovaActivity {

    private String module;

    private String activityId;

    IPackageManager mPackageManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        mPackageManager = PackageManager.getPackageManager();

        handleIntent();
        StringBuilder sa= new StringBuilder();
        if(Config.Web.zxy_release == Config.Web.DEFAULT) {
            if (null != mPackageManager) {
                // 0: production, 1: uat, 2: vip
                switch (mPackageManager.getCurrentPachageType()) {
                    case 0: {
                        sa.append("file:///android_asset/www/index_pro.html");
                        sa.append("?");
                        break;
                    }
                    case 1: {
                        sa.append("file:///android_asset/www/index_uat.html");
                        sa.append("?");
                        break;
                    }
                    case 2: {
                        sa.append("file:///android_asset/www/index_vip.html");
                        sa.append("?");
                        break;
                    }
                    default:
                        break;
                }
            }
        }else{
            sa.append("file:///android_asset/www/index_test.html");
            sa.append("?");
        }
        sa.append("code=");
        sa.append(DataUtils.getLogin().getCode());
        sa.append("&dbid=");
        sa.append(DataUtils.getDbId());
        sa.append("&name=");
        // The display name and web-app URL are URL-encoded; the other values are appended as they are.
        sa.append(URLEncoder.encode(DataUtils.getDisplayName()));
        sa.append("&imageServer=");
        sa.append(DataUtils.getImageServer());
        sa.append("&accessUrl=");
        sa.append(Config.getAccessUrl());
        // Module and activityId are added only when the intent carried non-empty values.
        if(StringUtils.hasLength(module)){
            sa.append("&module=");
            sa.append(module);
        }
        if(StringUtils.hasLength(activityId)){
            sa.append("&activityId=");
            sa.append(activityId);
        }
        Tenant tenant = DataUtils.getTenant();
        // Tenant values are optional: each is added only when a tenant is stored and the value is
        // non-empty.
        if(tenant != null){
            if(StringUtils.hasLength(tenant.getWebappUrl())){
                sa.append("&webapp_url=");
                sa.append(URLEncoder.encode(tenant.getWebappUrl()));
            }
            if(StringUtils.hasLength(tenant.getWebappVer())){
                sa.append("&webapp_ver=");
                sa.append(tenant.getWebappVer());
            }
        }
        loadUrl(sa.toString());
    }

    private void handleIntent(){
        Intent intent = getIntent();
        module = intent.getStringExtra("module");
        activityId = intent.getStringExtra("activityId");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        MainApplication.getInstance().removeActivity(CommonCordovaActivity.this.getClass().getName(),hashCode());
    }
}
