/*
 * Builds its WebView in code instead of from a layout, loads the URL that was given to
 * newInstance, and destroys the view when the fragment's view goes away.
 */
package com.elvania.crm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the new-version notes page in the system WebView; links open in the same view.
 */
public class NewVersionInfoSystemWebViewFragment extends Fragment {

    private static final String ARG_URL = "url";

    private WebView webView;

    /**
     * Puts the URL in the arguments Bundle rather than in a field, because the framework keeps
     * arguments when it recreates the fragment, so the page loads again after a rotation.
     */
    public static NewVersionInfoSystemWebViewFragment newInstance(String url) {
        NewVersionInfoSystemWebViewFragment fragment = new NewVersionInfoSystemWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Without arguments, for example when the fragment is built through its empty constructor,
        // the view stays blank.
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString(ARG_URL));
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Destroys the WebView and drops the reference before calling super, so the next
        // onCreateView builds a fresh one instead of reusing the old one.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
