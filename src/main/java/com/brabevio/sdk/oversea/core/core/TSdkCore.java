/*
 * Acts as the SDK's central singleton, driving start-up, login, payment, permissions, channel
 * lookup and image upload for the host game. init posts its work to the main thread, stores the
 * activity, product id and channel mark, and builds the helpers. It then requests the configured
 * permissions, and only after they are granted does finishInit load the channel XML configs from
 * assets, set the language, fetch the advertising id, create the float window and run doInit.
 * Login goes through dialogs and LoginChannelManager, which report back through the
 * LoginChannelListener methods. The shared flags loggedIn and needRelogin then gate payment, the
 * float window, account switching and the next login prompt. Most outcomes reach the host as
 * numeric SDKResult codes on initCallback.
 */
package com.brabevio.sdk.oversea.core.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.api.TSdkFileCallback;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.callback.Callback;
import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.channel.ChannelConfig;
import com.brabevio.sdk.oversea.core.channel.ChannelConfigParser;
import com.brabevio.sdk.oversea.core.channel.ChannelEntry;
import com.brabevio.sdk.oversea.core.channel.ChannelFactory;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.InitData;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.common.entity.SDKChannelConfig;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.AnnouncementDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.CropImageDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.LoadingDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.PayConfirmDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.ExitDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.LoginTypeDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.login.TLSdkAbsLogin;
import com.brabevio.sdk.oversea.core.manager.ActionManager;
import com.brabevio.sdk.oversea.core.manager.FloatWindowManager;
import com.brabevio.sdk.oversea.core.manager.ImageManager;
import com.brabevio.sdk.oversea.core.manager.InitManager;
import com.brabevio.sdk.oversea.core.manager.LoginChannelManager;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.manager.TrackManager;
import com.brabevio.sdk.oversea.core.pay.TRPayType;
import com.brabevio.sdk.oversea.core.permission.PermissionManager;
import com.brabevio.sdk.oversea.core.permission.PermissionWrapper;
import com.brabevio.sdk.oversea.core.share.TRSdkShare;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.core.utils.CameraUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;
import com.brabevio.sdk.oversea.core.utils.WindowUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements LoginChannelListener so LoginChannelManager can deliver channel login outcomes back
 * to onChannelLoginSuccess and onChannelLoginFailure. All state lives in fields of the single
 * instance returned by getInstance.
 */
public class TSdkCore extends SdkAbsCore implements LoginChannelManager.LoginChannelListener {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static TSdkCore instance;

    /**
     * Stays null until initSdkHelpers runs, so userLogin checks it to decide whether the helpers
     * still need building. It backs the "tr_sdk_config" preferences, where the saved login_type is
     * read.
     */
    public PreferenceHelper preference = null;

    /**
     * Built in initSdkHelpers. showLoadingDialog and hideLoadingDialog both tolerate it being null
     * before then.
     */
    private LoadingDialog loadingDialog;

    /**
     * Assigned in initFloatStore during finishInit, so it is null until the init permissions have
     * been granted.
     */
    private FloatWindowManager floatStoreManager;

    /**
     * The outer key is the channel name and the inner key the channel type, such as "CORE" or
     * "LOGIN". It is filled by loadChannelConfigs, and TreeMap keeps iteration ordered by name.
     * Lookups lock on it while reading.
     */
    private final SortedMap<String, SortedMap<String, ChannelEntry>> channelMap = new TreeMap<>();

    private LoginDialog loginDialog;

    /**
     * Receives most SDK outcomes as codes: 1001 init success, 1002 init failure, 1003 exit, 1006
     * permission failure, 2001 login, 2004 switch, 2005 not logged in, 2010 logout and 5002
     * payment refusal.
     */
    public TSdkCallback initCallback;

    /**
     * Set true only in onLoginSuccess. It is cleared by logout, switch, exit, channel login
     * failure and dispose, and it gates pay, userSwitch and showFloatStoreIfNeeded.
     */
    public boolean loggedIn = false;

    public boolean loginSuccess = false;
    /**
     * Set by userLogout and userSwitch, and cleared on login success. While it is true, userLogin
     * shows the login type chooser instead of replaying the saved login type.
     */
    public boolean needRelogin = false;

    /**
     * Holds the activity from the latest init or userLogin call. Dialogs, payment and the image
     * picker all use it.
     */
    public Activity activity;
    public int productId;
    public String channelMark;
    public String versionName;

    /**
     * Bound to the main looper, so postToMainThread runs its work on the UI thread whichever
     * thread the host calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable pendingTask;

    public InitData initData = null;


    private TSdkCore() {
    }


    /**
     * Locks on the class so two threads calling at the same moment cannot create two instances;
     * every caller gets the same object.
     */
    public static TSdkCore getInstance() {
        synchronized (TSdkCore.class) {
            if (instance == null) {
                instance = new TSdkCore();
            }
        }
        return instance;
    }


    @Override
    public void onDestory() {
        this.dispose();
        super.onDestory();
    }


    @Override
    public void onResume() {
        if (loggedIn && floatStoreManager.wasWindowShownBefore()) {
            showFloatStoreIfNeeded();
        }
    }


    /**
     * get version name
     * 获得版本名
     *
     * @param context context
     */
    public static String getVersionName(Context context) {
        // Returns null when the package lookup fails, because the exception is printed and
        // swallowed.
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    private SDKChannelConfig channelConfig = null;
    public boolean loginPending = false;


    /**
     * Confirming marks the user logged out, reports 1003 and finishes the stored activity, which
     * may differ from the one passed in. It then calls System.exit(0), which ends the process, so
     * nothing runs after it. Cancelling leaves all state unchanged.
     */
    public void showExitDialog(final Activity activity) {
        ExitDialog exitDialog = new ExitDialog(activity);

        exitDialog.setCallback(new ExitDialog.ExitCallback() {
            @Override
            public void onExit() {
                loggedIn = false;
                if (initCallback != null) {
                    initCallback.onResult(new SDKResult(1003, null, "exit Game"));
                }
                if (TSdkCore.this.activity != null) {
                    TSdkCore.this.activity.finish();
                }
                System.exit(0);
            }

            @Override
            public void onCancel() {

            }
        });
        exitDialog.show();
    }


    /***
     * loginByType
     * 根据类型登录
     *
     * @param type login type, 0 shows the login type dialog
     */
    private void loginByType(int type) {
        // Type 0 opens the chooser, and a selection there opens a LoginDialog built from the
        // chooser's bundle. Every other known type shows the loading dialog and hands off to
        // LoginChannelManager with this object as listener, so the result comes back through
        // onChannelLoginSuccess or onChannelLoginFailure. An unrecognised type does nothing at
        // all.
        if (type == 0) {
            LoginTypeDialog loginTypeDialog = new LoginTypeDialog(activity);
            LoginTypeDialog.LoginTypeCallback loginTypeCallback = new LoginTypeDialog.LoginTypeCallback() {
                @Override
                public void onFailure(String msg) {
                }

                @Override
                public void onLoginTypeSelected(int type, Bundle bundle) {
                    loginDialog = new LoginDialog(activity, bundle);
                    loginDialog.show();
                }
            };
            loginTypeDialog.setCallback(loginTypeCallback);
            loginTypeDialog.show();


        } else if (type == LoginDialog.LOGIN_ACCOUNT) {
            showLoadingDialog();
            LoginChannelManager.getInstance().loginWithSavedAccount(TSdkCore.this);
        } else if (type == LoginDialog.LOGIN_DEVICE) {
            showLoadingDialog();
            LoginChannelManager.getInstance().loginWithDevice(activity, TSdkCore.this);
        } else if (type == LoginDialog.LOGIN_GOOGLE) {
            showLoadingDialog();
            LoginChannelManager.getInstance().channelLogin(activity, "Google", TSdkCore.this);
        } else if (type == LoginDialog.LOGIN_FACEBOOK) {
            showLoadingDialog();
            LoginChannelManager.getInstance().channelLogin(activity, "Facebook", TSdkCore.this);
        } else if (type == LoginDialog.LOGIN_LINE) {
            showLoadingDialog();
            LoginChannelManager.getInstance().channelLogin(activity, "Line", TSdkCore.this);
        }

    }


    /**
     * Scans every channel name and keeps those that have an entry for the requested type, keyed by
     * name. For example, with {Google:{LOGIN}, VIVO:{CORE, PAY}} a request for "CORE" gives {VIVO:
     * entry}. The result is a new map, so callers can iterate it without the lock. An empty type,
     * or a map not yet loaded, gives an empty result.
     */
    public synchronized SortedMap<String, ChannelEntry> getChannelsFor(String channelType) {
        if (TextUtils.isEmpty(channelType)) {
            return new TreeMap<>();
        }

        SortedMap<String, ChannelEntry> channels = new TreeMap<>();
        synchronized (this.channelMap) {
            for (String name : this.channelMap.keySet()) {
                SortedMap<String, ChannelEntry> subMap = this.channelMap.get(name);
                if (subMap.containsKey(channelType)) {
                    channels.put(name, subMap.get(channelType));
                }
            }
        }
        return channels;
    }


    /**
     * 登录成功回调 Google&FB..
     *
     * @param type          login type
     * @param userId        user id
     * @param callback      call back
     */
    public void onLoginSuccess(int type, String userId, TSdkCallback callback) {
        hideLoadingDialog();
        loggedIn = true;
        loginSuccess = true;
        needRelogin = false;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        LoginDialog loginDialog = new LoginDialog(activity, bundle);
        loginDialog.show();
        showFloatStoreIfNeeded();
        if (callback != null) {
            callback.onResult(new SDKResult(2001, userId, "login success"));
        }
    }


    /**
     * @param callback callback
     */
    @Override
    public void getRegion(TSdkCallback callback) {
        // Delegates to the core that ChannelFactory builds for "VIVO". If the factory returns
        // null, the callback is never invoked.
        SdkAbsCore vivoCore = (SdkAbsCore) ChannelFactory.create("VIVO", "CORE");
        if (vivoCore != null) {
            vivoCore.getRegion(callback);
        }
    }


    /**
     * add permissions
     * 添加权限
     *
     * @param wrappers PermissionWrapper wrappers
     */
    public void addPermissions(PermissionWrapper... wrappers) {
        // Appends to the permission manager's list without clearing it. The init permission
        // request later uses this list, so these wrappers must be added before init.
        PermissionManager.getInstance().addPermissionWarppers(Arrays.asList(wrappers));
    }


    /**
     * request permission
     * 请求权限
     *
     * @param activity       当前activity
     * @param resultCallback 请求结果回调 {@link TSdkCallback}
     * @param wrappers       权限数据
     */
    public void requestPermissions2(final Activity activity,
                                    final TSdkCallback resultCallback,
                                    final PermissionWrapper... wrappers) {
        // Runs on the main thread and refuses with 1004 until loadChannelConfigs has set
        // configLoaded, which happens only after the init permissions are granted. Clearing the
        // cache first means only the given wrappers are requested.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!configLoaded) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new SDKResult(1004, null, "Sdk not initialized"));
                    }
                    return;
                }
                PermissionManager.getInstance().clearCache();
                PermissionManager.getInstance().addPermissionWarppers(Arrays.asList(wrappers));
                PermissionManager.getInstance().requestPermissions(activity, resultCallback);
            }
        });
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to the permission manager first, so its own pending requests are
        // resolved even when the result belongs to the image picker.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pickImage asked for the camera and storage first; the picker opens once both are granted
        if (requestCode == RequestCodeOffset.UpLoadImg.toRequestCode() && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            CameraUtils.openImagePicker(activity, requestCode);
        }
    }


    /**
     * login with channel
     * 登录指定渠道
     *
     * @param activity activity
     * @param channel  like "FB","Google"
     * @param callback callback {@link TSdkCallback}
     */
    public void loginWithChannel(Activity activity, String channel, TSdkCallback callback) {
        // The channel string is passed straight to ChannelFactory as the key with the "LOGIN"
        // type. A channel without a login implementation yields 2002 instead.
        TLSdkAbsLogin absLogin = (TLSdkAbsLogin) ChannelFactory.create(channel, "LOGIN");
        if (absLogin != null) {
            absLogin.login(activity, callback);
        } else {
            if (callback != null) {
                callback.onResult(new SDKResult(2002, null, String.format("Unsupported login channel: %s", channel)));
            }
        }
    }


    /**
     * 支持各种渠道分享
     *
     * @param activity activity
     * @param channel  分享渠道
     * @param content  分享内容 {@link TRShareContent}
     */
    public void share2(Activity activity, String channel, TRShareContent content) {
        // The share outcome is delivered to initCallback, because there is no per-call callback.
        TRSdkShare.getInstance().share(activity, channel, content, initCallback);
    }


    /***
     * get advertising id
     * 获取当前设备的广告ID
     *
     * @param context context
     * @param callback callback
     */
    public void getAdvertisingId(final Context context, final TSdkCallback callback) {
        // A cached id in "mobile_aid" is answered at once on the caller's thread with code 200.
        // Otherwise a new thread starts an AdvertisingIdTask. An empty result is mapped to 400,
        // and a non-empty one is cached and returned with 200, so later calls skip the lookup.
        final PreferenceHelper preferenceHelper = new PreferenceHelper(context, "tr_sdk_config");
        String advertId = preferenceHelper.getString("mobile_aid", "");
        if (TextUtils.isEmpty(advertId)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new AdvertisingIdTask(context, new TSdkCallback() {
                        @Override
                        public void onResult(SDKResult result) {
                            if (TextUtils.isEmpty(result.data)) {
                                if (callback != null) {
                                    callback.onResult(new SDKResult(400, null, "error"));
                                }
                            } else {
                                preferenceHelper.putString("mobile_aid", result.data);
                                if (callback != null) {
                                    callback.onResult(new SDKResult(200, result.data, "success"));
                                }
                            }
                        }
                    }).execute();
                }
            });
            thread.start();

        } else {
            if (callback != null) {
                callback.onResult(new SDKResult(200, advertId, "Get adId success from shared preference cache"));
            }
        }
    }


    /**
     * 查询购买历史
     * user purchases record
     *
     * @param callback {@link TSdkCallback}
     */
    public void queryPurchases(TSdkCallback callback) {
        PayManager.getInstance().queryPurchases(callback);
    }

    /**
     * 事件上报
     * track event report
     *
     * @param channel channel {@link TRChannelType}
     * @param name    event name
     * @param data    data
     */
    public void trackEvent(TRChannelType channel, String name, Map<String, Object> data) {
        TrackManager.getInstance().eventTracking(channel, name, data);
    }


    public void postToMainThread(Runnable runnable) {
        pendingTask = runnable;
        mainHandler.post(runnable);
    }


    /**
     * Performs the Google Play Services advertising id lookup in doInBackground, off the UI
     * thread. It hands the id to the callback from onPostExecute.
     */
    private static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

        @SuppressLint("StaticFieldLeak")
        private Context context;

        private TSdkCallback callback;

        AdvertisingIdTask(Context context, TSdkCallback callback) {
            this.context = context;
            this.callback = callback;
        }


        @Override
        protected String doInBackground(Void... voids) {
            return fetchAdvertisingId();
        }


        /**
         * Any of the three caught exceptions leaves adInfo null, and a null pointer from getId is
         * also caught. In every failure case the method returns null rather than throwing.
         */
        protected String fetchAdvertisingId() {
            String id = null;
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (adInfo != null) {
                try {
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            return id;
        }


        @Override
        protected void onPostExecute(String advertId) {
            onAdvertisingIdResult(advertId);
        }


        /**
         * A null or empty id yields 400 and any other yields 200. getAdvertisingId then maps these
         * to its own codes and messages.
         */
        protected void onAdvertisingIdResult(String advertId) {
            LogUtils.d("advertId :" + advertId);
            if (callback != null) {
                if (TextUtils.isEmpty(advertId)) {
                    callback.onResult(new SDKResult(400, advertId, "Get advertising id failed"));
                } else {
                    callback.onResult(new SDKResult(200, advertId, "Get advertising id success"));
                }
            }
        }

    }


    /**
     * 隐藏悬浮框
     * hide float window
     */
    public void hideFloatStore() {
        // Needs floatStoreManager, which is set only by initFloatStore during finishInit, so it
        // must not be called before init finishes.
        floatStoreManager.hideFloatWindow();
    }


    /**
     * Shows the float window when it is switched on and the user is logged in.
     */
    public void showFloatStoreIfNeeded() {
        // A value of 1 in isSuspension is the switch that turns the float window on. The null
        // check covers calls made before the float window is initialised.
        if (GlobalConfig.isSuspension == 1 && loggedIn) {
            if (floatStoreManager != null) {
                floatStoreManager.showFloatWindow();
            }
        }
    }


    /**
     * querySkuDetails
     * query sku detail info
     */
    @Override
    public void querySkuDetails() {
        // The SKU results are delivered through initCallback, so without it the query is skipped
        // and only a log line is written.
        if (initCallback == null) {
            Log.d("turing", "callback can not null");
            return;
        }
        PayManager.getInstance().querySkuDetails(productId, initCallback);
    }


    @Override
    public void init(final Activity act, final int pid, final String channel, final TSdkCallback initCallback) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                TSdkCore.this.initCallback = initCallback;
                TSdkCore.this.activity = act;
                TSdkCore.this.productId = pid;
                TSdkCore.this.channelMark = channel;
                versionName = getVersionName(act);
                initSdkHelpers(act);
                requestInitPermissions(pid, channel, act);
            }
        });
    }


    /**
     * user login
     * 用户登录
     *
     * @param activity activity
     */
    @Override
    public void userLogin(Activity activity) {
        // Stores the activity and builds the helpers if init has not run yet. A pending relogin,
        // or no preferences, opens the chooser. Otherwise the saved login_type is replayed, and
        // its default of 0 also opens the chooser; a saved Google type, for example, starts Google
        // login straight away.
        TSdkCore.this.activity = activity;
        if (preference == null) {
            initSdkHelpers(activity);
        }

        if (needRelogin) {
            loginPending = false;
            loginByType(0);
        } else {
            if (preference != null) {
                int type = preference.getInt("login_type", 0);
                loginPending = false;
                loginByType(type);
            } else {
                loginPending = false;
                loginByType(0);
            }
        }

    }


    /**
     * 创角上传数据
     * the user created role to track
     * 用户创角SDK做数据 追踪
     *
     * @param role the user created role  {@link RoleData}
     */
    @Override
    public void enterGame(RoleData role) {
        // Copies the role into a PayInfo that carries the product id from init and is handed to
        // PayManager. An empty remark is replaced by "a", and the role must not be null because
        // toString is called on it first.
        LogUtils.d("enterGame  role -->" + role.toString());

        PayInfo payInfo = new PayInfo();
        payInfo.setSid(role.getSid());
        payInfo.setAreaName(role.getAreaName());
        payInfo.setRoleName(role.getName());
        payInfo.setPid(productId);
        payInfo.setLevel(role.getLevel());
        payInfo.setRoleId(role.getRoleId());
        payInfo.setRemark("".equals(role.getRemark()) || TextUtils.isEmpty(role.getRemark()) ? "a" : role.getRemark());
        payInfo.setChannel_mark(role.getChannel_mark());
        PayManager.getInstance().setPayInfo(payInfo);
    }


    /**
     * the user upgraded role level to track
     * 用户角色升级SDK做数据 追踪
     *
     * @param role the user created role {@link RoleData}
     */
    @Override
    public void upGradeRole(RoleData role) {
        // Does the same as enterGame except that the area name is not copied.
        LogUtils.d("upGradeRole  role -->" + role.toString());
        PayInfo payInfo = new PayInfo();


        payInfo.setSid(role.getSid());
        payInfo.setRoleName(role.getName());
        payInfo.setPid(productId);
        payInfo.setLevel(role.getLevel());
        payInfo.setRoleId(role.getRoleId());
        payInfo.setRemark("".equals(role.getRemark()) || TextUtils.isEmpty(role.getRemark()) ? "a" : role.getRemark());
        payInfo.setChannel_mark(role.getChannel_mark());
        PayManager.getInstance().setPayInfo(payInfo);
    }

    /**
     * 显示 隐藏悬浮窗
     * show hide float window
     *
     * @param toShow visibility switch passed to the float window manager
     */
    @Override
    public void showFloatStore(boolean toShow) {
        // Unlike showFloatStoreIfNeeded, this ignores both loggedIn and the suspension switch, and
        // only passes the flag to the manager.
        if (floatStoreManager != null) {
            floatStoreManager.setVisible(toShow);
        }
    }


    /**
     * 用户支付方法
     * user pay function
     *
     * @param payInfo {@link PayInfo}
     */
    @Override
    public void pay(PayInfo payInfo) {
        // A user who is not logged in is refused with 5002 and a toast. So is a configuration
        // where none of the five payment flags is on. Otherwise the PayInfo is stored before
        // choosing between the confirmation dialog and startPay.
        LogUtils.d("TSdkCore -->pay(),isLogin -->" + loggedIn + ",PayInfo -->" + payInfo.toString());
        if (!loggedIn) {
            if (initCallback != null) {
                initCallback.onResult(new SDKResult(5002, null, "please login first"));
            }
            ToastUtils.showShort("please login first");
            return;
        }


        if (!GlobalConfig.googlePermission && !GlobalConfig.oneStorePermission && !GlobalConfig.webPermission
                && !GlobalConfig.oppoPermission && !GlobalConfig.vivoPermission) {
            if (initCallback != null) {
                initCallback.onResult(new SDKResult(5002, null, "没有支付方式，请联系运营"));
            }
            ToastUtils.showShort("没有支付方式，请联系运营");
            return;
        }

        PayManager.getInstance().setPayInfo(payInfo);
        // A confirmation dialog appears only when limitLevel is above 0, the role level
        // reaches it, and Google+web or VIVO+web are both enabled. With limitLevel 10 and
        // level 12, Google+web shows the dialog, while Google alone pays at once. A
        // limitLevel of 0 always pays directly.
        if (payInfo.getLevel() >= GlobalConfig.limitLevel && GlobalConfig.limitLevel > 0) {
            if (GlobalConfig.googlePermission && GlobalConfig.webPermission) {
                // Google pay and web pay both enabled
            } else if (GlobalConfig.vivoPermission && GlobalConfig.webPermission) {
                // VIVO pay and web pay both enabled
            } else {
                startPay(payInfo);
                return;
            }
            // Only the two combined cases reach this point. The dialog receives the PayInfo, and
            // what happens after the user confirms is left to the dialog.
            PayConfirmDialog payConfirmDialog = new PayConfirmDialog(activity);
            payConfirmDialog.setPayInfo(payInfo);
            payConfirmDialog.show();

        } else {
            startPay(payInfo);
        }

    }

    /**
     * The first enabled flag wins, in the order Google, OneStore, Oppo, VIVO and then Web as the
     * fallback. For example, with Google and web both on but no dialog shown, Google is used.
     * Google and OneStore need a non-empty currency and cost; if either is missing only a toast is
     * shown and no callback fires.
     */
    private void startPay(PayInfo payInfo) {
        if (GlobalConfig.googlePermission) {
            //判断货币和产品名称是否为空
            if (TextUtils.isEmpty(payInfo.getCurrency()) || TextUtils.isEmpty(payInfo.getCost())) {
                ToastUtils.showShort("please add the currency and product_name and cost in the PayInfo");
            } else {
                PayManager.getInstance().pay(activity, payInfo, TRPayType.Google);
            }
        } else if (GlobalConfig.oneStorePermission) {
            if (TextUtils.isEmpty(payInfo.getCurrency()) || TextUtils.isEmpty(payInfo.getCost())) {
                ToastUtils.showShort("please add the currency and product_name and cost in the PayInfo");
            } else {
                PayManager.getInstance().pay(activity, payInfo, TRPayType.OneStore);
            }
        } else if (GlobalConfig.oppoPermission) {
            PayManager.getInstance().pay(activity, payInfo, TRPayType.Oppo);
        } else if (GlobalConfig.vivoPermission) {
            PayManager.getInstance().pay(activity, payInfo, TRPayType.VIVO);
        } else {
            PayManager.getInstance().pay(activity, payInfo, TRPayType.Web);
        }
    }


    /***
     * login out call this
     * 注销回调
     */
    @Override
    public void userLogout() {
        // Sets needRelogin, so the next userLogin shows the chooser instead of reusing the saved
        // login type. It then reports 2010.
        hideFloatStore();
        loggedIn = false;
        loginSuccess = false;
        needRelogin = true;
        if (initCallback != null) {
            initCallback.onResult(new SDKResult(2010, null, "logout success"));
        }
    }


    /**
     * 切换账号
     *
     * @param activity activity
     */
    @Override
    public void userSwitch(Activity activity) {
        // For a logged-in user, clears the login state, reports 2004 and calls userLogin right
        // away. Because needRelogin is already true, userLogin opens the chooser. A user who is
        // not logged in gets 2005 and no state changes.
        if (loggedIn) {
            loginSuccess = false;
            hideFloatStore();
            loggedIn = false;
            if (initCallback != null) {
                initCallback.onResult(new SDKResult(2004, null, "switch success"));
            }
            needRelogin = true;
            userLogin(activity);
        } else {
            if (initCallback != null) {
                initCallback.onResult(new SDKResult(2005, null, "please login"));
            }
        }
    }


    /**
     * Becomes true once the assets/tsdk folder has been listed, even if some config files in it
     * failed to parse.
     */
    private boolean configLoaded = false;


    /**
     * Every channel name with a CORE entry gets its core from ChannelFactory. Each core is
     * initialised with the same arguments and callback as this one.
     */
    private void initCoreChannels(Activity activity, int productId, String channelMark, TSdkCallback initCallback) {
        for (String name : getChannelsFor("CORE").keySet()) {
            SdkAbsCore core = (SdkAbsCore) ChannelFactory.create(name, "CORE");
            if (core != null) {
                core.init(activity, productId, channelMark, initCallback);
            }
        }
    }


    /**
     * Init sdk helper object.
     * 实例化SDK辅助对象
     *
     * @param activity activity
     */
    private void initSdkHelpers(Activity activity) {
        // Logging is switched on here unconditionally. onInitSuccess later reconfigures it from
        // GlobalConfig.isDebug.
        WindowUtils.init(activity);
        LogUtils.d(new LogUtils.Config().setLogEnabled(true).setTag("turing").setSaveToFile(false).setShowBorder(true).setShowHeader(true).toString());
        preference = new PreferenceHelper(activity, "tr_sdk_config");
        loadingDialog = new LoadingDialog(activity);
    }


    /**
     * Load resource data by xml file
     * 加载渠道数据资源
     *
     * @param context context
     */
    private void loadChannelConfigs(Context context) {
        // Only files in assets/tsdk whose names match the pattern are parsed, and each file's
        // channels are merged into channelMap. putAll replaces a name's whole inner map, so when
        // two files define the same channel name, the file listed later wins. A file that fails to
        // open or parse is logged and skipped.
        try {
            String[] fileNames = context.getAssets().list("tsdk");
            for (String file : fileNames) {
                try {
                    // \w* admits letters, digits and underscores, so
                    // tsdk_channel_config_google.xml matches but a name containing a hyphen does
                    // not.
                    if (file.matches("tsdk_channel_config_\\w*.xml")) {
                        InputStream in = context.getAssets().open("tsdk" + File.separator + file);
                        ChannelConfig config = ChannelConfigParser.parse(in);
                        if (config != null) {
                            channelMap.putAll(config.getChannels());
                        }
                    }
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    LogUtils.e("turing", String.format("Parse channel config file '%s' error: %s", file, e.getMessage()));
                }
            }

            configLoaded = true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("turing", "Load channel config error: " + e.getMessage());
            configLoaded = false;
        }
    }


    /**
     * init float  window
     * 初始化悬浮窗
     */
    private void initFloatStore(Activity activity) {
        // The float window manager is a shared singleton bound to the activity passed here.
        floatStoreManager = FloatWindowManager.getInstance();
        floatStoreManager.init(activity);
    }


    /**
     * 权限申请
     * Requests the default permissions, then finishes the initialization.
     */
    private void requestInitPermissions(final int productId, final String channelMark, final Activity activity) {
        // Requests whatever wrappers were registered earlier through addPermissions, using the
        // stored activity. 1005 continues with finishInit, 1006 is reported as 1006, and any other
        // code is reported as 1002.
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.requestPermissions(TSdkCore.this.activity, new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                switch (result.code) {
                    case 1005:
                        LogUtils.d("init permissions request success. called onFinish.");
                        finishInit(activity, productId, channelMark);
                        break;
                    case 1006:
                        LogUtils.d("init permissions request fail.");
                        if (initCallback != null) {
                            initCallback.onResult(new SDKResult(1006, null, "init permissions request fail"));
                        }
                        break;
                    default:
                        if (initCallback != null) {
                            initCallback.onResult(new SDKResult(1002, null, "init permissions request fail"));
                        }
                        break;
                }

            }
        });
    }


    /**
     * The channel configs load first because doInit's core channel setup and requestPermissions2
     * depend on channelMap and configLoaded. The advertising id fetch is fire-and-forget. The
     * float window is created before doInit because onInitSuccess recycles it.
     */
    private void finishInit(Activity activity, int productId, String channelMark) {
        loadChannelConfigs(activity);      //加载配置文件的信息
        setLanguage();
        getAdvertisingId(activity, new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                LogUtils.d("获取AID结束");
            }
        });


        initFloatStore(this.activity);
        //初始化程序
        doInit(productId, channelMark);
        ActionManager.getInstance().reportInit(productId + "", channelMark);

        loadBackgroundImage();

    }

    /**
     * 初始化SDK
     */
    private void doInit(final int pid, String channelMark) {
        // Core channels are initialised with the same initCallback, so they can report through it
        // as well. On success, logging follows the debug flag, the float window is recycled, a
        // notice is shown when noticeType is non-zero, and 1001 is sent. On failure, 1002 is sent
        // with the reason.
        initCoreChannels(activity, pid, channelMark, initCallback);
        InitManager.getInstance().init(activity, pid, channelMark, versionName, new InitManager.InitCallback() {
            @Override
            public void onInitSuccess() {
                LogUtils.d(new LogUtils.Config().setLogEnabled(GlobalConfig.isDebug).toString());
                FloatWindowManager.getInstance().recycle();
                if (GlobalConfig.noticeType != 0) {
                    showNoticeDialog();
                }
                if (initCallback != null) {
                    initCallback.onResult(new SDKResult(1001, null, "init success"));
                }
            }

            @Override
            public void onInitFailure(String reason) {
                if (initCallback != null) {
                    initCallback.onResult(new SDKResult(1002, null, reason));
                }
            }
        });
    }


    @Override
    public void dispose() {
        super.dispose();
        loggedIn = false;
        if (floatStoreManager != null) {
            floatStoreManager.release();
        }

        for (String name : getChannelsFor("CORE").keySet()) {
            SdkAbsCore core = (SdkAbsCore) ChannelFactory.create(name, "CORE");
            if (core != null) {
                core.dispose();
            }
        }

    }


    /**
     * Sends a signed POST with p_id and channel_mark. Only a ret of 1 with a non-empty body
     * updates GlobalConfig.backgroundImageUrl; optString gives an empty string when back_img is
     * missing. Failures are ignored, leaving the previous URL in place.
     */
    private void loadBackgroundImage() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("p_id", productId + "");
        params.put("channel_mark", channelMark);
        ApiHttpClient.getInstance().postSigned(ApiUrls.outImgUrl, params, new ApiCallback() {
            @Override
            public void onFailure(Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, ResponseDate data) {
                if (data.getRet() == 1 && !TextUtils.isEmpty(data.getDate())) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.getDate());
                        String imgUrl = jsonObject.optString("back_img");
                        LogUtils.d("加载图片" + imgUrl);
                        GlobalConfig.backgroundImageUrl = imgUrl;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Any English locale maps to "en", and Chinese in Taiwan maps to "zh-Hant". Every other locale
     * keeps its bare language code, so zh-CN gives "zh" and ja-JP gives "ja".
     */
    private void setLanguage() {
        Locale locale = Locale.getDefault();
        LogUtils.d("本地语言 locale.getLanguage() -->" + locale.getLanguage() + ",locale.getCountry()-->" + locale.getCountry());
        if ("en".equals(locale.getLanguage())) {
            SDKConstants.SDK_LANGUAGE = "en";
        } else if ("TW".equals(locale.getCountry()) && "zh".equals(locale.getLanguage())) {
            SDKConstants.SDK_LANGUAGE = "zh-Hant";
        } else {
            SDKConstants.SDK_LANGUAGE = locale.getLanguage();
        }
        LogUtils.d("本地语言 -->" + SDKConstants.SDK_LANGUAGE);
    }


    private void showNoticeDialog() {
        AnnouncementDialog announcementDialog = new AnnouncementDialog(activity);
        announcementDialog.show();
        announcementDialog.setNoticeType(GlobalConfig.noticeType);

    }

    /**
     * Loading
     */
    public void showLoadingDialog() {
        // Shows the dialog only when it is not already visible, so repeated login attempts do not
        // stack dialogs. The message is the login-in-progress string resource.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage(ResourcesUtils.getString("turing_sdk_login_ing", activity));
        }
    }


    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * The outer key is the channel name and the inner key its type. An empty type or name gives
     * false.
     */
    public synchronized boolean hasChannel(String type, String name) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name)) {
            synchronized (channelMap) {
                return channelMap.containsKey(name) && channelMap.get(name).containsKey(type);
            }
        }
        return false;
    }


    /**
     * Returns null when the type or name is empty, when the name is unknown, or when that name has
     * no entry for the type.
     */
    public synchronized ChannelEntry getChannel(String type, String name) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name)) {
            synchronized (channelMap) {
                if (channelMap.containsKey(name)) {
                    return channelMap.get(name).get(type);
                }
                return null;
            }
        }
        return null;
    }


    /**
     * Registers handlers for the camera, album and crop request codes with TLCallbackManager
     * before launching anything, so the activity results are routed to them. A picked or taken
     * image opens the crop dialog, and the cropped file is uploaded with the init product id plus
     * the given pid and serverId.
     */
    public void pickImage(final Activity activity, final int pid, final String serverId, final TSdkFileCallback callback) {
        final int requestCode = RequestCodeOffset.UpLoadImg.toRequestCode();
        TLCallbackManager.getInstance().registerCallbackImpl(CameraUtils.takePhotoRequestCode, new Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The camera result is acted on only with RESULT_OK, and it reads the path that
                // CameraUtils stored when the photo was taken.
                if (resultCode == Activity.RESULT_OK) {
                    LogUtils.d("拍照path ->" + CameraUtils.photoPath);
                    CropImageDialog cropImageDialog = new CropImageDialog(activity, CameraUtils.photoPath);
                    cropImageDialog.setCropListener(new CropImageDialog.OnCropListener() {
                        @Override
                        public void onCropped(String path) {
                            LogUtils.d("path ->" + path);
                            File file = new File(path);
                            if (file.exists()) {
                                ImageManager.getInstance().uploadRoleImage(activity, productId, pid, serverId, file, callback);
                            }
                        }
                    });
                    cropImageDialog.show();
                }
                return true;
            }
        });
        TLCallbackManager.getInstance().registerCallbackImpl(CameraUtils.albumRequestCode, new Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The album result is checked by the presence of data instead of the result code,
                // and it is skipped when no path can be resolved.
                if (data != null) {
                    Uri imageUri = data.getData();
                    String path = CameraUtils.getImagePath(TSdkCore.this.activity, imageUri);
                    LogUtils.d("相册path ->" + path);
                    if (!TextUtils.isEmpty(path)) {
                        CropImageDialog cropImageDialog = new CropImageDialog(activity, path);
                        cropImageDialog.setCropListener(new CropImageDialog.OnCropListener() {
                            @Override
                            public void onCropped(String path) {
                                LogUtils.d("path ->" + path);
                                File file = new File(path);
                                if (file.exists()) {
                                    ImageManager.getInstance().uploadRoleImage(activity, productId, pid, serverId, file, callback);
                                }
                            }
                        });
                        cropImageDialog.show();
                    }
                }
                return true;
            }
        });
        TLCallbackManager.getInstance().registerCallbackImpl(CameraUtils.cropRequestCode, new Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // The crop result ignores the result code and the intent, and reads the crop URI
                // kept in CameraUtils instead.
                Uri imageUri = CameraUtils.cropImageUri;
                String path = CameraUtils.getImagePath(TSdkCore.this.activity, imageUri);
                LogUtils.d("path ->" + path);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    ImageManager.getInstance().uploadRoleImage(activity, productId, pid, serverId, file, callback);
                }
                return true;
            }
        });

        // If either storage or camera permission is missing, both are requested under the
        // UpLoadImg code and the method returns. handleOnRequestPermissionsResult then opens the
        // picker once both are granted.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.CAMERA"}, requestCode);
            return;
        }
        CameraUtils.openImagePicker(TSdkCore.this.activity, requestCode);
    }


    public void initImageUpload(Activity activity) {
        ImageManager.getInstance().clearImageCache(activity);
    }


    /**
     * @param activity   activity
     * @param pid        pid
     * @param serverId   serverId
     * @param callback   callback
     *                   {@link TSdkFileCallback}
     */
    public void uploadFile(Activity activity, int pid, String serverId, TSdkFileCallback callback) {
        // Delegates to fetchRoleImage with the product id stored by init, alongside the caller's
        // pid.
        ImageManager.getInstance().fetchRoleImage(activity, productId, pid, serverId, callback);
    }


    /**
     * @param activity   activity
     * @param pid        pid
     * @param serverId   serverId
     * @param callback   callback
     *                   {@link TSdkFileCallback}
     */
    public void uploadFileOnly(Activity activity, int pid, String serverId, TSdkFileCallback callback) {
        // Delegates to checkRoleImage with the same mix of the stored product id and the caller's
        // pid and serverId.
        ImageManager
                .getInstance()
                .checkRoleImage(activity, productId, pid, serverId, callback);
    }


    public PreferenceHelper getPreference() {
        return preference;
    }


    @Override
    public void onChannelLoginSuccess(final String token, int type) {
        int loginType;
        if (type == LoginChannelManager.TYPE_ACCOUNT) {
            loginType = LoginDialog.LOGIN_ACCOUNT;
        } else if (type == LoginChannelManager.TYPE_GOOGLE) {
            loginType = LoginDialog.LOGIN_GOOGLE;
        } else if (type == LoginChannelManager.TYPE_FACEBOOK) {
            loginType = LoginDialog.LOGIN_FACEBOOK;
        } else if (type == LoginChannelManager.TYPE_LINE) {
            loginType = LoginDialog.LOGIN_LINE;
        } else {
            return;
        }
        TSdkCore.this.onLoginSuccess(loginType, token, initCallback);
    }


    @Override
    public void onChannelLoginFailure(String reason) {
        hideLoadingDialog();
        this.loggedIn = false;
        loginByType(0);
    }


    /**
     * Back shows the exit dialog and returns false. Every other key returns true, and the host
     * activity decides what those values mean.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog(activity);
            return false;
        }
        return true;
    }
}
