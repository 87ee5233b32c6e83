package com.brabevio.sdk.oversea.core.floatwindow.webwrapper;

import android.webkit.WebViewClient;

/**
 * The SDK's web client; pages override only the callbacks they need.
 */
public class WebClientAdapter extends WebViewClient {
}
