/*
 * Hosts one SDK flow screen as a centred window sized like a dialog. onCreate reads the requested
 * TRFunctionViewType from the launching intent, sizes the window from the display, wires the title
 * bar, then picks and shows the matching fragment. The chosen fragment is kept in currentFragment,
 * which both the title back button and the hardware back key consult before closing the window.
 * Fragments drive the loading dialog, progress bar and back button through the overridden base
 * methods. Closing through closeActivity or an unhandled back press asks the SDK core to show the
 * floating store again once login has succeeded.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brabevio.sdk.oversea.core.base.BaseFlowActivity;
import com.brabevio.sdk.oversea.core.base.BaseFlowFragment;
import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.LoadingDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.BaseTitleView;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.BindTypeFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.PasswordFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.PayFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.UserInfoFragment;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment.WelcomeFragment;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

/**
 * 
 * 弹窗activity
 *
 */
public class TRFloatWindowActivity extends BaseFlowActivity{

    /**
     * Prefix put before every lifecycle log line, so this activity's entries can be filtered
     * together.
     */
    private static String logTag = "jay SecondActivity: ";
    private BaseTitleView titleView;
    private FrameLayout contentFrame;
    /**
     * Screen requested by the launcher. It stays null if the intent has no "extra_flow_view_type"
     * extra, and then no fragment branch matches.
     */
    private TRFunctionViewType viewType;
    /**
     * Orientation is captured once in onCreate. A later rotation is never re-measured, because
     * onConfigurationChanged closes the activity.
     */
    private int orientation;
    /**
     * Fragment now shown. It is null for switch-account or unmatched types, so back handling falls
     * through to closing the window.
     */
    private BaseFlowFragment currentFragment;
    
    private ProgressBar progressBar;
    
    private LoadingDialog loadingDialog;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view type must be read before initViews and initFragment, because both branch on it.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_flow_view_type")) {
                viewType = (TRFunctionViewType) intent.getSerializableExtra("extra_flow_view_type");
            }
        }

        setContentView(ResourcesUtils.getLayoutID("turing_sdk_float_window_base_activity",this));
        // containerId belongs to the base class. Setting it to the frame id before initFragment
        // gives showFragment its target container.
        containerId = ResourcesUtils.getID("tr_fl_fw_contain", this);
        orientation = getResources().getConfiguration().orientation;
        //获得布局参数
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Portrait takes 80% of the width and 50% of the height, and landscape swaps them. For
            // example, a 1080x1920 portrait display gives an 864x960 window.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) { //竖屏
                params.width  = (int) (outMetrics.widthPixels * 0.8f);
                params.height = (int) (outMetrics.heightPixels * 0.5f);
            } else { //横屏
                params.width  = (int) (outMetrics.widthPixels * 0.5f);
                params.height = (int) (outMetrics.heightPixels * 0.8f);
            }
            params.gravity = Gravity.CENTER;
            //设置Dialog内容的动画
            params.windowAnimations = ResourcesUtils.getStyleID("turing_sdk_anim_in_from_right", this);
            // The window attributes are read, changed and written back. Without setAttributes the
            // new size, gravity and animation would not apply.
            getWindow().setAttributes(params);
        }
        
        // Views are looked up before the fragment is shown, so the overridden progress and dialog
        // methods already have their targets.
        initViews();
        
        initFragment();
        
        LogUtils.d(logTag + "onCreate() hasCode -->" + hashCode());
    }

    private void initFragment() {
        BaseFlowFragment fragment = null;
        // Each branch builds the fragment for its type. The pay branch forwards url, uid and order
        // from the intent, while the fans branch reuses PayFragment with the fan page URL from
        // GlobalConfig.
        if (TRFunctionViewType.TRFunctionTypeWelcome == viewType) {
            fragment = WelcomeFragment.newInstance(null);
            currentFragment = fragment;
        } else if (TRFunctionViewType.TRFunctionTypeUserInfo == viewType) {
            fragment = UserInfoFragment.newInstance(null);
            currentFragment = fragment;
        } else if (TRFunctionViewType.TRFunctionTypePassWord == viewType) {
            fragment = PasswordFragment.newInstance(null);
            currentFragment = fragment;
        } else if (TRFunctionViewType.TRFunctionTypeChooseBindType == viewType) {
            fragment = BindTypeFragment.newInstance(null);
            currentFragment = fragment;
        } else if (TRFunctionViewType.TRFunctionTypeSwitchAccount == viewType) {
            // no fragment is created for switching accounts
        } else if (TRFunctionViewType.TRFunctionTypePay == viewType) {
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            String uid = intent.getStringExtra("uid");
            String order = intent.getStringExtra("order");
            Bundle bundle = new Bundle();
            bundle.putInt(PayFragment.KEY_TYPE,PayFragment.TYPE_PAY);
            bundle.putString(PayFragment.KEY_URL, url);
            bundle.putString(PayFragment.KEY_ORDER, order);
            bundle.putString(PayFragment.KEY_UID, uid);
            fragment = PayFragment.newInstance(bundle);
            currentFragment = fragment;
        } else if (TRFunctionViewType.TRFunctionTypeFans == viewType) {
            Bundle bundle = new Bundle();
            bundle.putInt(PayFragment.KEY_TYPE,PayFragment.TYPE_FANS);
            bundle.putString(PayFragment.KEY_URL, GlobalConfig.fanUrl);
            fragment = PayFragment.newInstance(bundle);
            currentFragment = fragment;
        }
        // Called even when no branch matched, in which case currentFragment is still null.
        showFragment(currentFragment);
    }

    private void initViews() {
        titleView = (BaseTitleView) findViewById(ResourcesUtils.getID("tr_title", this));
        contentFrame = (FrameLayout) findViewById(ResourcesUtils.getID("tr_fl_fw_contain", this));
        progressBar = (ProgressBar) findViewById(ResourcesUtils.getID("tr_fl_progress", this));
        initTitleListeners();
        // initTitleListeners has just turned the back button on, so only the login type turns it
        // off again.
        if (viewType == TRFunctionViewType.TRFunctionTypeLogin) {
            titleView.setLeftShow(false);
        }else{
            titleView.setLeftShow(true);
        }
        // Raises the progress bar above sibling views on API 21+, where translationZ affects
        // drawing order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setTranslationZ(1);
        }
        loadingDialog = new LoadingDialog(this);
    }

    private void initTitleListeners() {
        titleView.setLeftShow(true);
        titleView.setLogoShow(true);
        
        titleView.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment decides what back means for its step. Only when there is no
                // fragment does the button close the window.
                if (currentFragment != null) {
                    currentFragment.goBack();
                } else {
                    closeActivity();
                }
            }
        });
    }
    
    @Override
    public void setDialogMessage(String msg) {
        if(loadingDialog != null ){
            loadingDialog.setMessage(msg);
        }
    }
    
    @Override
    public void closeActivity() {
        // Base cleanup runs first, then the window finishes. The floating store is requested only
        // when TSdkCore reports a successful login.
        super.closeActivity();
        finish();
        if (TSdkCore.getInstance().loginSuccess) {
            TSdkCore.getInstance().showFloatStoreIfNeeded();
        }
    }
    
    @Override
    public void showBackButton() {
        titleView.setLeftShow(true);
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void showLoadingDialog() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if(loadingDialog != null && !loadingDialog.isShowing() ){
            loadingDialog.show();
        }
    }
    
    @Override
    public void dismissLoadingDialog() {
        if(loadingDialog !=null && loadingDialog.isShowing() ){
            // Dismissal waits one second on a Handler bound to the calling thread's looper, so
            // even a quick load shows the dialog briefly. onDestroy covers the case where the
            // activity dies before the delay ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.d("TRFloatWindowActivity --> onConfigurationChanged:" + newConfig.orientation);
        // Rotation closes the window instead of re-laying it out, because the size set in onCreate
        // was derived from the old orientation.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TLCallbackManager sees the result first, and if it reports the result as consumed,
        // nothing else here runs.
        if (TLCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        LogUtils.d(logTag + ",onActivityResult -->requestCode :" + requestCode + " ,resultCode :" + resultCode + ", DATA :" +data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the fragment first. If handleBack returns false, or there is no
            // fragment, the flow window closes.
            boolean isHandled = currentFragment != null && currentFragment.handleBack();
            if (!isHandled) { //当前Fragment未处理，退出流程视图
                if (TSdkCore.getInstance().loginSuccess) {
                    TSdkCore.getInstance().showFloatStoreIfNeeded();
                }
                finish();
            } else {
                // When the fragment handled back, the base key handling runs only for a logged-in
                // user. Otherwise false is returned without calling super.
                if(TSdkCore.getInstance().loggedIn){
                    return super.onKeyDown(keyCode, event);
                }else{
                    return false;
                }
            }
        }else{
            LogUtils.d(logTag + "onKeyDown -->" + keyCode);
        }
        // Non-back keys, and an unhandled back after finish(), still reach the base handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(logTag + "onNewIntent()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(logTag + "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(logTag + "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(logTag + "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(logTag + "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d(logTag + "onRestart()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // a delayed dismiss from dismissLoadingDialog may not have run yet
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        LogUtils.d(logTag + "onDestroy() hasCode -->" + hashCode());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(logTag + "onDetachedFromWindow()");
    }

    
}
