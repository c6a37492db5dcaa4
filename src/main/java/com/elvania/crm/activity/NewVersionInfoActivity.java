/*
 * Shows the server's latest-version information page inside a web-view fragment with a back
 * button. It builds a query URL from the database id, the terminal name, the current version name
 * prefixed with "V" and the application's current version.
 */
package com.elvania.crm.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Config;
import com.elvania.crm.fragment.NewVersionInfoSystemWebViewFragment;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassName: NewVersionInfoActivity
 *
 * @Description: 新版本信息
 */
public class NewVersionInfoActivity extends CommonActivity {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.setting_item_new_version_info);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // For example, with dbId 12, version name 3.1 and current version 5, the result is
        // "<base>/version/lastest?dbId=12&terminal=Android&curVersion=V3.1&version=5".
        String url = Config.Web.getUrl() + "/version/lastest";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?");
        urlBuilder.append("dbId=");
        urlBuilder.append(DataUtils.getDbId());
        urlBuilder.append("&terminal=");
        urlBuilder.append("Android");
        urlBuilder.append("&curVersion=");
        urlBuilder.append("V" + String.valueOf(DataUtils.getVersionName()));
        urlBuilder.append("&version=");
        urlBuilder.append(MainApplication.getInstance().getCurrentVersion());

        logger.debug("load url: " + urlBuilder.toString());

        // The web fragment is only added when the os.arch property is set and no saved state is
        // being restored. Otherwise the container keeps its restored content or stays empty.
        if (System.getProperty("os.arch") != null && savedInstanceState == null) {
            fragmentTransaction.add(R.id.layout_webview, NewVersionInfoSystemWebViewFragment.newInstance(urlBuilder.toString()));
            fragmentTransaction.commit();

        }
    }

    @Override
    protected void onTvLeftClick() {
        // The base class handling runs first, then this screen always closes.
        super.onTvLeftClick();
        finish();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_layout__new_version_info;
    }
}
