/*
 * WebView that switches JavaScript on in its constructor, so every instance runs page scripts,
 * whichever constructor makes it.
 */
package com.brabevio.sdk.oversea.core.floatwindow.webwrapper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the SDK's web pages; pay and fan pages need JavaScript.
 */
public class SDKWebView extends WebView {

    public SDKWebView(Context context) {
        // Chains to the two-argument constructor so the JavaScript setting applies here too.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
