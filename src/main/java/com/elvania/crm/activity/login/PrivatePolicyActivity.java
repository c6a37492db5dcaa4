/*
 * Shows the privacy policy page in a WebView with JavaScript disabled, under the title given in
 * the "title" extra or a default string when that extra is empty. A progress dialog is opened from
 * onCreate and dismissed once the page reports full progress. The left top-bar button goes back.
 */
package com.elvania.crm.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.StringUtils;

public class PrivatePolicyActivity extends CommonActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // An absent or empty "title" extra falls back to the default policy title.
        getTopbarTitle().setText(StringUtils.hasLength(title) ? title : getString(R.string.register_label_policy_protocol));
        loadData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.register_disclaimer;
    }

    @Override
    protected void findView() {
        super.findView();
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        webView.loadUrl("https://privacy.example/html/privacyPolicy.html");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a progress value of exactly 100 dismisses the dialog that loadData shows.
                if (newProgress == 100) {
                    dismissDialog();
                }
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        // Calls the base back handling directly.
        super.onBackPressed();
    }

    private void loadData() {
        showDialog();
    }

}
