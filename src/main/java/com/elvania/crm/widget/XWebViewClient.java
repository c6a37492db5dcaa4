package com.elvania.crm.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that keeps links inside the WebView and reports the end of a page load through
 * doPageFinished.
 */
public abstract class XWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        doPageFinished();
    }

    public abstract void doPageFinished();
}
