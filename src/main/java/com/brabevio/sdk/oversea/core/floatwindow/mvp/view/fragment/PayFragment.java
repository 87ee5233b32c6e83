/*
 * Hosts one SDKWebView as the whole fragment view, loads the URL passed in its arguments, and ties
 * the host activity's progress indicator to page loads. Back presses are consumed by the web view
 * while it has history, and only then fall through to the base fragment.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brabevio.sdk.oversea.core.base.BaseFlowActivity;
import com.brabevio.sdk.oversea.core.base.BaseFlowFragment;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SDKWebView;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.WebClientAdapter;

/**
 * A pay page (TYPE_PAY) or the fan page (TYPE_FANS) in a web view; back
 * goes through the page's history first.
 */
public class PayFragment extends BaseFlowFragment {

    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_ORDER = "order";
    public static final String KEY_UID = "uid";
    public static final int TYPE_PAY = 1;
    public static final int TYPE_FANS = 2;

    private SDKWebView webView;

    public static PayFragment newInstance(Bundle args) {
        PayFragment fragment = new PayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final BaseFlowActivity activity = getFlowActivity();
        // Built in code, not from a layout; this view is returned as the fragment's root.
        webView = new SDKWebView(activity);
        webView.setWebViewClient(new WebClientAdapter() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start and hidden at each finish, so every navigation inside
                // the page also shows the progress.
                activity.showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                activity.hideProgress();
            }
        });
        // The arguments bundle must exist and carry KEY_URL; KEY_TYPE, KEY_ORDER and KEY_UID are
        // not read here.
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    @Override
    public boolean handleBack() {
        // Returning true tells the caller the back press was used. For example, after following
        // two links, two presses step back through the pages and the third reaches the base
        // handler.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBack();
    }
}
