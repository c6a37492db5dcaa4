/*
 * Shows the app's about page: a version label built from the application's package info, a notice
 * string filled with the current year, a row that starts an update check and a link to the service
 * terms page. Clicks on both rows are handled in onClick. The update check runs as a
 * CheckVersionTask kept in a field, so that when onRequestPermissionsResult receives a storage
 * grant for WRITE_STORAGE_REQUEST_CODE it can resume that same task through handleUpgradeEvent.
 * onCreate uses the views from findView right after super.onCreate, so those lookups must have run
 * by then.
 */
package com.elvania.crm.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.login.ServiceTermsActivity;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.task.CheckVersionTask;

import java.util.Calendar;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends CommonActivity implements View.OnClickListener {

    private TextView versionNameTv;
    private TextView rightTv;
    private TextView hbyProtocolTv; //服务协议
    private RelativeLayout llVersionUpdate;
    /**
     * Request code that onRequestPermissionsResult checks before it resumes the stored update
     * task.
     */
    public static final int WRITE_STORAGE_REQUEST_CODE = 17888;

    /**
     * Stays null until the update row is clicked; each click replaces it with a new task.
     */
    private CheckVersionTask checkVersionTask;
    
    @Override
    protected int getLayoutResID() {
        return R.layout.about_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        this.getTopbarTitle().setText(R.string.setting_app_info);
        
        // 版本号
        PackageInfo pi = MainApplication.getInstance().getPackageInfo();
        // The package info can be null, in which case the version label keeps its layout text.
        if (pi != null) {
            String versionName = pi.versionName;
            versionNameTv.setText("智销云CRM v" + versionName);
        }
        // The tip string is a format with one placeholder, filled with the current year from the
        // device calendar.
        rightTv.setText(String.format(getResources().getString(R.string.about_item_protocol_tip), Calendar.getInstance().get(
                Calendar.YEAR)));
    }
    
    @Override
    protected void findView() {
        super.findView();
        versionNameTv = (TextView) findViewById(R.id.about_activity_version);
        hbyProtocolTv = (TextView) findViewById(R.id.about_activity_hby_protocol);

        rightTv = (TextView) findViewById(R.id.about_activity_right);
        llVersionUpdate = (RelativeLayout) findViewById(R.id.about_activity_version_update);
    }

    @Override
    protected void setListener() {
        super.setListener();
        llVersionUpdate.setOnClickListener(this);
        hbyProtocolTv.setOnClickListener(this);
    }
    
    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_activity_version_update:
                // A new task is created and started on every click, and the two boolean flags are
                // passed through unchanged.
                checkVersionTask = new CheckVersionTask(this, false, true);
                checkVersionTask.execute();
                break;
            case R.id.about_activity_hby_protocol:
                Intent serviceProtocol = new Intent(AboutActivity.this, ServiceTermsActivity.class);
                serviceProtocol.putExtra("title", getString(R.string.about_item_service_protocol));
                startActivity(serviceProtocol);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_STORAGE_REQUEST_CODE:
                // Acts only when at least one result came back and the first one is granted. A
                // denied request does nothing, and so does a cancelled one, which returns empty
                // arrays.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkVersionTask.handleUpgradeEvent();
                }
                break;
        }
    }
}
