/*
 * Opens the web address passed under "url" in an in-app WebView, with a share button, a load
 * progress bar and file downloads. onCreate adds a protocol prefix when needed and loads the page,
 * or finishes at once when no address was given. The WebViewClient keeps all navigation inside the
 * view and refuses certificate errors; the WebChromeClient copies the page title into the top bar
 * and posts progress to a main-thread Handler. Downloads resolve a file name on a background
 * thread and hand it with the URL to DownAndInstallApkTask. The back key walks back through the
 * page history before closing.
 */
package com.elvania.crm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sytalin.saas.icrm.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.task.DownAndInstallApkTask;
import com.elvania.crm.util.ShareHelper;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.GridViewDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinksPageActivity extends CommonActivity {

	private WebView webView;
	private ProgressBar titleBar;
	private Logger logger = LoggerFactory.getLogger(LinksPageActivity.class);
	private Handler handler;
	private ShareHelper shareHelper;
	/**
	 * Set only in onCreate, so sharing always sends the first address loaded, not later pages
	 * reached by links.
	 */
	private String url;

	/**
	 * The Handler is created lazily on the main looper so progress reports posted by the
	 * WebChromeClient are applied to the ProgressBar on the UI thread.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler(this.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					switch (message.what) {
					case 0:
						// Each load shows the bar again, since reaching 100 hides it.
						if (titleBar.getVisibility() == View.GONE) {
							titleBar.setVisibility(View.VISIBLE);
						}
						titleBar.setProgress(message.arg1);

						if (message.arg1 == 100) { // 100%
							titleBar.setVisibility(View.GONE);
						}
						break;
					default:
						super.handleMessage(message);
					}
				}
			};
		}
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvLeft(0, R.mipmap.common_back);
		setTvRightNextText(R.string.share);
		shareHelper = new ShareHelper(this);
		forceCloseShareDialog();
		url = getIntent().getStringExtra("url");
		// A null or empty address leaves nothing to show, so the screen closes instead.
		if (StringUtils.hasLength(url)) {
			initWeb();
			String protocol = Common.RequestProtocolType.HTTP.getProtocol();
			if (!url.contains(protocol)) {
				url = protocol.concat("://").concat(url);
			}
			webView.loadUrl(url);
		} else {
			finish();
		}
	}

	@Override
	protected void findView() {
		super.findView();
		webView = (WebView) findViewById(R.id.myweb);
		titleBar = (ProgressBar) findViewById(R.id.title_loadingbar);
	}

	@Override
	protected void onTvLeftClick() {
		finish();
	}

	@Override
	protected void onTvRightNextClick() {
		String title = getString(R.string.share_link);
		// The top bar holds the page title set by onReceivedTitle, which becomes the shared text.
		String content = String.valueOf(getTopbarTitle().getText());
		shareHelper.showRegisterDialog(title, content, url);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.link_page;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the Weibo single sign-on handler, which only exists if sharing
		// started an authorisation flow.
		SsoHandler ssoHandler = shareHelper.getmSsoHandler();
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWeb() {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportZoom(true);

		webSetting.setDisplayZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every navigation inside this
				// WebView rather than in an external browser.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showToast(description + "(code:" + errorCode + ")");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse pages whose certificate cannot be verified
				handler.cancel();
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				getTopbarTitle().setText(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Uses message code 0, the only code handleMessage acts on; arg1 carries the
				// percentage from 0 to 100.
				Message message = getHandler().obtainMessage(0);
				message.arg1 = newProgress;
				message.obj = null;
				message.sendToTarget();
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				download(url);
			}
		});
	}

	private void download(final String url) {
		// Downloads are only attempted when external storage is mounted; otherwise a toast reports
		// that the card is unusable.
		boolean isMounted = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (isMounted) {
			if (StringUtils.hasLength(url)) {
				// The file-name lookup opens a network connection, which Android does not allow on
				// the main thread, so it runs on a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String fileName = getFileNameFromrUrl(url);
						logger.debug("fileName:::" + fileName);
						new DownAndInstallApkTask(url, fileName).execute();
					}
				}).start();
			}
		} else {
			Utils.showToast(R.string.setting_sdcard_unusable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With page history the key goes back one page and is consumed; otherwise the activity
			// finishes.
			if (webView != null && webView.canGoBack()) {
				goBack();
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.removeAllViews();
		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (webView != null) {
			// Destroys the WebView once the window is detached, after onDestroy has already
			// removed its child views.
			webView.destroy();
		}
	}

	private void goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}

	}

	public String getFileNameFromrUrl(String path) {
		URL url;
		String fileName = "";
		String disposition;
		try {
			url = new URL(path);
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			String filed = "Content-Disposition";
			disposition = conn.getHeaderField(filed);
			if (disposition == null) {
				fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
			} else {
				int startFlag = disposition.indexOf("filename=");
				// The test is greater than zero, so a header that begins with "filename=" is
				// ignored and the name stays empty.
				if (startFlag > 0) {
					startFlag = startFlag + 9;
					fileName = disposition.substring(startFlag).trim();
					if (fileName.length() > 1 && fileName.startsWith("\"") && fileName.endsWith("\"")) {
						fileName = fileName.substring(1, fileName.length() - 1);
					}
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			// On any failure the name stays empty, and baseName returns it unchanged.
			logger.error("Exception:" + Utils.getStackTrace(e));
		}
		return baseName(fileName);
	}

	/**
	 * Keeps only the part after the last '/' or '\\', so "a/b\\c.apk" becomes "c.apk"; null, "."
	 * and ".." all become the empty string.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return "";
		}
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(cut + 1);
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	private void forceCloseShareDialog() {
		// Closes the share dialog if the helper holds one, and any dialog shown through Utils.
		GridViewDialog dialog = shareHelper.getDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		Utils.dismissDialog();
	}
}
