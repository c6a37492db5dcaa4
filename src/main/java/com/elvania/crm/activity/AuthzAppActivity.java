/*
 * Opens an authorised app inside a Cordova web view, under a top bar whose close button finishes
 * the activity. onCreate reads the AuthzApp passed as the "authzApp" extra and loads Cordova's
 * launchUrl with a timestamp parameter and a clientID that joins the database id, user id and app
 * id with dots. makeWebView and createViews override Cordova's defaults so the web view comes from
 * this activity's own layout instead of being built in code.
 */
package com.elvania.crm.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.util.DataUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthzAppActivity extends CordovaActivity {

	private final Logger LOG = LoggerFactory.getLogger(getClass());
	
	private TextView topbarTitle;
    private TextView tvLeft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadUrl, because loading first initialises Cordova, which calls makeWebView
		// to find the web view in this layout.
		setContentView(R.layout.authz_app);
		AuthzApp data = (AuthzApp) getIntent().getSerializableExtra("authzApp");
		// The current-millis "_" value makes every URL distinct, so a cached page is not reused.
		// For example, database 3, user 42 and app 7 give clientID=3.42.7. The extra has to be
		// present, because data is dereferenced without a check.
		loadUrl(launchUrl + "?_=" + System.currentTimeMillis() + "&clientID=" +DataUtils.getDbId()+"."+ DataUtils.getUserId()+"."+data.getAppId());

        topbarTitle = (TextView) findViewById(R.id.topbar_title);
        topbarTitle.setText(R.string.commerce);

        tvLeft = (TextView) findViewById(R.id.tv_left);
        Drawable drawable = getResources().getDrawable(R.mipmap.common_close);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
	}

	@Override
	protected CordovaWebView makeWebView() {
		// Wraps the SystemWebView declared in the authz_app layout instead of letting Cordova
		// create its own.
		SystemWebView webView = (SystemWebView) findViewById(R.id.cordovaWebView);
		return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
	}

	@Override
	protected void createViews() {
		// Only the BackgroundColor preference is applied here; no content view is set, because the
		// layout already holds the web view.
		if (preferences.contains("BackgroundColor")) {
			int backgroundColor = preferences.getInteger("BackgroundColor",
					Color.BLACK);
			// Background of activity:
			appView.getView().setBackgroundColor(backgroundColor);
		}

		// Gives the web view focus so it takes touch and key input straight away.
		appView.getView().requestFocusFromTouch();
	}
}
