/*
 * Public entry point the host app calls to set up the SDK, log in and pay. init checks its caller,
 * starts CommandClient, creates the PackageMonitor, registers a package broadcast receiver and
 * activity lifecycle callbacks, and must run first because login, pay and the receiver use fields
 * it sets. login and pay first ask PackageMonitor whether to go ahead, then send a LoginCommand or
 * a JumpCommand through CommandClient. onStatus and onPayResult forward results to the listeners
 * stored by the latest pay and login calls.
 */
package com.vivo.unionpay.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.unionpay.util.Log2;
import com.vivo.unionpay.util.ProcessUtils;
import com.vivo.unionpay.login.manager.AccountManager2;
import com.vivo.unionpay.sdk.callback.ActivityStateCommand;
import com.vivo.unionpay.sdk.callback.JumpCommand;
import com.vivo.unionpay.sdk.callback.LoginCommand;
import com.vivo.unionpay.sdk.login.LoginDialog;
import com.vivo.unionpay.sdk.open.PayOrder;
import com.vivo.unionpay.sdk.open.PayResultListener;
import com.vivo.unionpay.sdk.open.StatusListener;
import com.vivo.unionpay.sdk.track.TrackUtils;

import java.util.Map;

public class UnionManager {

    private String appId;
    private Context appContext;
    /**
     * Built at construction on the main looper, so work posted here runs on the UI thread
     * whichever thread calls in.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private StatusListener statusListener;
    private PayResultListener payResultListener;
    private ActivityListener activityListener;
    /**
     * Most recently resumed activity, cleared only when that same activity is destroyed; null
     * before any resume.
     */
    private Activity currentActivity = null;

    private static UnionManager instance;
    private PackageMonitor packageMonitor;

    private UnionManager() {
    }

    public static synchronized UnionManager getInstance() {
        if (instance == null) {
            instance = new UnionManager();
        }
        return instance;
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri data = intent.getData();
            String pkgName = null;
            if (data != null) {
                pkgName = data.getSchemeSpecificPart();
            }
            Log2.debug("UnionManager", "onReceive, action = " + action + ", pkgName = " + pkgName);

            // Only broadcasts about the com.vivo.unionpay package matter; other package changes,
            // and intents without data, return here.
            if (!"com.vivo.unionpay".equals(pkgName)) {
                return;
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Removing the pending task first collapses repeated add broadcasts within 100 ms
                // into one re-init.
                handler.removeCallbacks(initTask);
                handler.postDelayed(initTask, 100);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                packageMonitor.onPackageRemoved();
            }
        }
    };

    /**
     * Reuses CommandClient.init, so an install again launches the activity, binds and sends
     * InitCommand.
     */
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            CommandClient.getInstance().init(appContext);
        }
    };

    private void registerActivityCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Lifecycle events are sent as state codes: created 1, resumed 2, paused 3,
                // destroyed 4; started, stopped and save-state send nothing. Each goes through
                // sendCommandToServer, so before the connection is up only the latest one is kept.
                ActivityStateCommand stateCommand = new ActivityStateCommand();
                stateCommand.setState("1");
                CommandClient.getInstance().sendCommandToServer(appContext.getPackageName(), stateCommand);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activityListener != null) {
                    // The listener sees the activity before currentActivity is updated to it.
                    activityListener.onActivity(activity);
                }

                currentActivity = activity;

                ActivityStateCommand stateCommand = new ActivityStateCommand();
                stateCommand.setState("2");
                CommandClient.getInstance().sendCommandToServer(appContext.getPackageName(), stateCommand);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityStateCommand stateCommand = new ActivityStateCommand();
                stateCommand.setState("3");
                CommandClient.getInstance().sendCommandToServer(appContext.getPackageName(), stateCommand);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer resumed activity from being cleared when an
                // older one is destroyed afterwards.
                if (currentActivity == activity) {
                    currentActivity = null;
                }

                ActivityStateCommand stateCommand = new ActivityStateCommand();
                stateCommand.setState("4");
                CommandClient.getInstance().sendCommandToServer(appContext.getPackageName(), stateCommand);
            }
        });
    }

    private void sendLoginCommand(Activity context) {
        LoginCommand loginCommand = new LoginCommand();
        loginCommand.setAppId(appId);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), loginCommand);
    }

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        appContext.registerReceiver(packageReceiver, filter);
    }

    /**
     * 将状态通知给StatusListener。
     */
    public void onStatus(int status) {
        if (statusListener != null) {
            statusListener.onStatus(status);
        }
    }

    /**
     * 结果回调，通知PayResultListener并上报。
     */
    public void onPayResult(int returnCode, String outTradeNo, String channelOrderNo) {
        if (payResultListener != null) {
            payResultListener.onResult(returnCode, outTradeNo, channelOrderNo);
        }

        // The result is tracked even when no listener is set.
        TrackUtils.trackStatus(appContext, "00004|036", returnCode);
    }

    public void reportEvent(Context context, String eventId) {
        TrackUtils.trackEvent(context, eventId);
    }

    public void handlePackageStatus(int requestId, boolean success) {
        // packageMonitor is created by init, so this and setPackageFlags throw
        // NullPointerException if init has not run.
        packageMonitor.handleStatus(requestId, success);
    }

    /**
     * 弹出登录对话框
     */
    public void showLoginDialog(Activity context) {
        // Posted to the main-thread handler, so the dialog is built on the UI thread even when
        // called from another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoginDialog dialog = new LoginDialog(context);
                dialog.startLogin();
            }
        });
    }

    /**
     * 登录
     *
     * @param context          当前页面的context
     * @param payResultListener 登录结果通过回调通知开发者。
     */
    public void login(Activity context, PayResultListener payResultListener) {
        // appId comes from init, so a login before init fails this check and returns with only a
        // log entry.
        if (context == null || TextUtils.isEmpty(appId) || payResultListener == null) {
            Log2.error("UnionManager", "login params is invalid, please checkout your params");
            return;
        }

        // The listener is stored before the check, so onPayResult reaches it whatever checkLogin
        // returns.
        this.payResultListener = payResultListener;
        TrackUtils.trackEvent(appContext, "00003|036");

        // A LoginCommand is sent only when checkLogin returns true.
        if (packageMonitor.checkLogin(context, appId, payResultListener)) {
            Log2.debug("UnionManager", "login from apk");
            sendLoginCommand(context);
        }
    }

    /**
     * 支付
     *
     * @param context        当前页面的context
     * @param payOrder        支付相关参数
     * @param statusListener 支付请求返回状态。
     */
    public void pay(final Activity context, final PayOrder payOrder, StatusListener statusListener, int payChannel) {
        if (context == null || payOrder == null || statusListener == null) {
            Log2.error("UnionManager", "pay params is invalid, please check your params");
            return;
        }

        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }

        this.statusListener = statusListener;

        // Only a true answer from checkPay goes ahead; the JumpCommand is then built and sent on
        // the main thread.
        if (packageMonitor.checkPay(context, payOrder, statusListener, payChannel)) {
            this.statusListener = statusListener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JumpCommand command;
                    // Channel 1 adds payType to the order map and uses jump type 1; any other
                    // channel value, for example 0 or 2, sends the plain map with type 2.
                    if (payChannel == 1) {
                        Map<String, String> map = payOrder.toMap();
                        map.put("payType", "paySmsFront");
                        command = new JumpCommand(context, 1, map);
                    } else {
                        command = new JumpCommand(context, 2, payOrder.toMap());
                    }
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), command);
                }
            });
        }
    }

    /**
     * sdk初始化，appId不能为空，必须在主线程调用。
     *
     * @param context 程序的Context
     * @param appId    应用标识
     */
    public void init(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("initSdk，context is null");
        }
        // Compares looper identity, so any background thread fails here even if it has a looper of
        // its own.
        if (Looper.myLooper() != context.getMainLooper()) {
            throw new IllegalArgumentException("initSdk must in main thread!");
        }
        // In a process whose name differs from the package name, init returns quietly, so
        // receivers, callbacks and the connection are set up only in the main process.
        if (!context.getPackageName().equals(ProcessUtils.getProcessName(context))) {
            Log2.info("UnionManager", "initSdk, currentProcessName = " + ProcessUtils.getProcessName(context));
            return;
        }
        // appId is checked after the process check, so an empty appId in a secondary process does
        // not throw.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId must not be null!");
        }

        this.appId = appId;
        this.appContext = context.getApplicationContext();

        // The broadcast receiver and lifecycle callbacks are registered only after packageMonitor
        // is created, so their handlers find it set.
        CommandClient.getInstance().init(this.appContext);
        packageMonitor = new PackageMonitor(this.appContext);

        registerPackageReceiver();
        // The cast relies on the application context being the Application object, as it is for a
        // normal app context.
        registerActivityCallbacks((Application) this.appContext);
        AccountManager2.getInstance().init(context, appId);

        TrackUtils.trackEvent(context, "00007|036");
    }

    public void setActivityListener(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public void setPackageFlags(boolean forceUpdate, boolean allowSystem) {
        packageMonitor.setFlags(forceUpdate, allowSystem);
    }

    public void clearActivityListener() {
        activityListener = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public interface ActivityListener {
        void onActivity(Activity activity);
    }
}
