/*
 * Shows the service terms from an HTML file in the app's assets, in a WebView with JavaScript
 * disabled, titled from the intent's "title" extra or a default string. loadData uses webView, so
 * it relies on findView having run by the time super.onCreate returns.
 */
package com.elvania.crm.activity.login;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.util.StringUtils;

public class ServiceTermsActivity extends CommonActivity {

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
		webSettings.setJavaScriptEnabled(false);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress dialog shown by loadData is dismissed once loading reports 100.
				if (newProgress == 100) {
					dismissDialog();
				}
			}
		});
	}
	
	@Override
	protected void onTvLeftClick() {
		// The back arrow behaves like the system back key.
		super.onBackPressed();
	}

	private void loadData() {
		showDialog();
		// 通过绝对路径(assets目录内文件)加载
		webView.loadUrl("file://".concat("/").concat("android_asset").concat("/").concat("terms.html"));
	}

}
