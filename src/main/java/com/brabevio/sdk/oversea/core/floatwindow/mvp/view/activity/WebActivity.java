/*
 * Shows a full-screen WebView page for either a plain link or a payment flow, chosen by the "type"
 * extra. onCreate wires the title, then loadPage configures the WebView and loads the intent's URL
 * with a Referer header. The WebViewClient keeps later http(s) navigation inside the view, hands
 * other schemes to external apps, and closes the page when a payment return URL carries the
 * current server id. finish is overridden so that in pay mode closing first shows an exit dialog,
 * whose continue action reports the payment result through the presenter before really closing.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.ExitPayDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.PayContract;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter.PayPresenter;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SDKWebView;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.WebClientAdapter;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends Activity implements PayContract.View {
    /**
     * Values compared with the "type" intent extra. finish checks the literal 2, which equals
     * TYPE_PAY.
     */
    public static int TYPE_WEB = 1;
    public static int TYPE_PAY = 2;

    private SDKWebView webView;

    private BaseTitleView titleView;
    private ProgressBar progressBar;

    /**
     * Replaced in loadPage by the intent's "url" extra whenever an intent exists.
     */
    private String currentUrl = "file:///android_asset/userAgree.html";
    /**
     * Sent as the Referer header on each load and then replaced by the URL just loaded, so each
     * request names the page before it.
     */
    private String refererUrl = "http://www.game-portal.example";
    private String order;
    private String productId;
    private String roleName;
    /**
     * Server id taken from "s_id" in pay mode. It forms the "/s-<id>/n-" marker that ends the
     * payment page.
     */
    private int    serverId;
    /**
     * Holds 0 or TYPE_WEB for plain pages. A value of 2 turns on the payment return check and the
     * exit dialog, and it is reset to 0 once the user continues.
     */
    private int    type;

    private Intent                intent;
    private PayContract.Presenter presenter;

    private void initTitle() {
        titleView.setLeftShow(true);
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back moves through the WebView history first and closes the activity only from
                // the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleView.setLogoShow(true);
    }

    private void loadPage() {
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setTranslationZ(1);
        }
        // Settings and the client are applied before loadUrl, so the first page already gets
        // progress callbacks and URL interception.
        configWebView();
        if (intent != null) {
            currentUrl = intent.getStringExtra("url");
            type = intent.getIntExtra("type", 0);
            if (type == TYPE_PAY) {
                serverId = intent.getIntExtra("s_id", 0);
                String rName = intent.getStringExtra("name");
                productId = intent.getStringExtra("productId");
                try {
                    // The role name is URL-encoded as UTF-8. If encoding fails, roleName stays
                    // null and is only used in the log below.
                    roleName = URLEncoder.encode(rName, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.d(" mRoleName -->> " + roleName);
        LogUtils.d(String.format("Loading url: %s", currentUrl));
        Map<String, String> additionalHeaders = new HashMap<>();
        additionalHeaders.put("Referer", refererUrl);
        webView.loadUrl(currentUrl, additionalHeaders);
    }

    @SuppressLint("AddJavascriptInterface")
    private void configWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true); //缓存数据
        webView.setWebViewClient(webClient);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        // The app cache is capped at 8 MB and stored in the application's cache directory.
        settings.setAppCacheMaxSize(1024 * 1024 * 8); //8M ，作为离线缓存使用，这里的值需要根据实际情况合理设置
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setBackgroundColor(ResourcesUtils.getColor("turing_sdk_color_white_bg", this));
    }

    private WebClientAdapter webClient = new WebClientAdapter() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("网页加载：" + url);
            try {
                if (url.startsWith("weixin://")) { //如果是weixin:// 则使用微信支付打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityForResult(intent, 10086);
                    return true;
                }else {
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent, 10086);
                        return true;
                    }
                }
            } catch (Exception e) {
                // no app opens this scheme; the WebView must not load it either
                return true;
            }

            LogUtils.d("结果--》"+ "/s-" + serverId + "/n-" + roleName + "/");
            // With serverId 5, a URL containing "/pay/" and "/s-5/n-" closes the page. "/s-15/n-"
            // does not match, because the marker starts with a slash.
            if (url.contains("/pay/") && url.contains("/s-" + serverId + "/n-")) {
                finish();
                return true;
            } else {
                // Other http(s) links load inside this view with the previous page as Referer, and
                // then refererUrl advances to this URL.
                Map<String, String> additionalHeaders = new HashMap<>();
                additionalHeaders.put("Referer", refererUrl);
                webView.loadUrl(url, additionalHeaders);
                refererUrl = url;
                return true;
            }
        }
    };

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void setPresenter(PayContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setDialogMessage(String msg) {
    }

    @Override
    public void showError(String error) {
    }

    @Override
    public void finish() {
        // In pay mode the close is held back behind ExitPayDialog, and the activity only closes if
        // onContinue runs.
        if (type == 2 && intent != null) {
            ExitPayDialog dialog = new ExitPayDialog(this);
            dialog.setListener(new ExitPayDialog.ExitPayListener() {
                @Override
                public void onContinue() {
                    if (intent != null) {
                        order = intent.getStringExtra("order");
                        String uid = intent.getStringExtra("uid");
                        showProgress();
                        // Progress is shown while the presenter submits the uid and order taken
                        // from the launching intent.
                        presenter.submitPayResult(uid, order);
                    }
                    // Clearing type before calling finish again sends the second call to the plain
                    // branch, so the dialog does not reappear.
                    type = 0;
                    finish();
                }
            });
            dialog.show();
        } else {
            // Outside pay mode the floating store is requested just before the activity really
            // closes.
            TSdkCore.getInstance().showFloatStoreIfNeeded();
            super.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.getLayoutID("turing_sdk_dialog_web",this));
        // Forces the window to fill the screen regardless of the layout's own size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView = (BaseTitleView) findViewById(ResourcesUtils.getID("tr_title",this));
        progressBar = (ProgressBar) findViewById(ResourcesUtils.getID("tr_fl_progress",this));
        webView = (SDKWebView) findViewById(ResourcesUtils.getID("tr_web",this));

        intent = getIntent();
        initTitle();
        loadPage();
        // The presenter is attached after loadPage. Only the exit dialog's continue action uses
        // it, so it just has to exist before the user can close the page.
        setPresenter(new PayPresenter(this, this));
    }
}
