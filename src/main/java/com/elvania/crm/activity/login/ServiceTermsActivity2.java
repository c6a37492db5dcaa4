/*
 * Shows the service terms from a remote HTTPS page, with the same layout, title rule and back
 * handling as ServiceTermsActivity. The page load starts in findView, while loadData only shows
 * the progress dialog, which the chrome client dismisses when progress reaches 100.
 */
package com.elvania.crm.activity.login;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.StringUtils;

public class ServiceTermsActivity2 extends CommonActivity {

	private WebView webView;
	
	@Override
	protected int getLayoutResID() {
		return R.layout.register_disclaimer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		String title = getIntent().getStringExtra("title");
		getTopbarTitle().setText(!StringUtils.hasLength(title) ? 
				getString(R.string.register_label_service_protocol) : title);
		loadData();
	}

	@Override
	protected void findView() {
		super.findView();
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is turned off before the remote page is requested.
		webSettings.setJavaScriptEnabled(false);
		webView.loadUrl("https://service.example/html/serviceProvision.html");
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					dismissDialog();
				}
			}
		});
	}
	
	@Override
	protected void onTvLeftClick() {
		super.onBackPressed();
	}

	private void loadData() {
		showDialog();
	}

}
