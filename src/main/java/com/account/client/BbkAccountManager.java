/*
 * Connects an app to the device account service. It reads the first account of type
 * BBKOnLineService through the Android AccountManager, binds a remote AIDL service to get verify
 * and account-info events, and checks tokens over HTTP. A request is handed by sendWorkerMessage
 * to TokenCheckHandler on a private HandlerThread, and its HttpConnect reply is parsed by one of
 * the ConnectCallback classes. Most of those post a numbered Message to CallbackHandler on the
 * main looper, which sends the JSON result to the listener lists; OpenTokenCallback and
 * OpenTokenInfoCallback notify errorListeners directly. Shared flags (accountInfoLoaded,
 * externalAppMode, authTokenMode, the static Constants.useNewProtocol) pick the URL, parameters
 * and listener set, so they must be set before the worker message is sent.
 */
package com.account.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.account.sdk.aidl.AccountEventCallback;
import com.account.sdk.aidl.RemoteAccountService;
import com.vivo.device.AccountLogger;
import com.vivo.device.DeviceInfo;
import com.vivo.device.Sanitizer;
import com.vivo.md5.Wave;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/**
 * One instance per process holds all state. The listener lists are CopyOnWriteArrayList so the
 * main, binder and worker threads can iterate them while entries are added or removed.
 */
public class BbkAccountManager {
    public final String msgKey;
    public final String tokenKey;
    public final String authTokenKey;
    public final String accessTokenKey;
    public final String upgradeKey;
    /**
     * Result codes for CallbackHandler. The handler switches on the literal numbers, not on these
     * fields, so changing a value here alone does not change routing.
     */
    private final int msgAccountInfo;
    private final int msgError;
    private final int msgNeedVerify;
    private final int errorVersionUnsupported;
    private final int msgAccountListUpdated;
    private final int msgPhotoLoaded;
    private final int msgPhotoFailed;
    /**
     * Worker codes matching the TokenCheckHandler cases: 1 token check, 2 plain password check, 3
     * hashed password check, 4 retrieved info, 5 legacy token check, 6 user photo. Only the
     * literals are used when sending.
     */
    private final int msgGetToken;
    private final int msgVerifyPassword;
    private final int msgVerifyHashedPassword;
    private final int msgRetrievedInfo;
    private final int msgTokenInfoLegacy;
    private final int msgUserPhoto;
    private final int msgUnused;
    /**
     * Keys copied into accountInfoMap by CallbackHandler message 21 when accountInfoLoaded is
     * false; its length is read directly, so it must be non-null by then.
     */
    String[] fetchKeys;
    String retrievedInfoKey;
    public final String loginTimeInfoKey;
    public int state;
    /**
     * Sent as the appId parameter on new-protocol token requests; set by
     * getAccountInfoForExternalApp.
     */
    private String appId;
    /**
     * Intent of the current binding, handed to the remote service on Android O and later once
     * connected; cleared by unbindAidlService.
     */
    private Intent bindIntent;
    /**
     * Receives onAccountInfoResult replies that arrive while no request is waiting for one.
     */
    private CompletionListener accountInfoListener;
    /**
     * Main-looper handler created lazily by sendWorkerMessage; every HTTP callback that posts a
     * Message depends on it already existing.
     */
    private Handler callbackHandler;
    /**
     * Each list is notified by the message codes handled in CallbackHandler; several of those
     * paths call only the most recently added entry rather than all of them.
     */
    private CopyOnWriteArrayList<IdCallback> verifyResultListeners;
    private CopyOnWriteArrayList<NameCallback> messageListeners;
    private CopyOnWriteArrayList<UrlCallback> loginListeners;
    private CopyOnWriteArrayList<ErrorCallback> infoListeners;
    private CopyOnWriteArrayList<TokenCallback> errorListeners;
    private CopyOnWriteArrayList<AccountsCallback> accountsUpdateListeners;
    private CopyOnWriteArrayList<TextCallback> accountsChangeListeners;
    private CopyOnWriteArrayList<StatusCallback> photoListeners;
    /**
     * Set when the AIDL connection comes up and not cleared on disconnect.
     */
    private RemoteAccountService remoteService;
    private static BbkAccountManager instance;
    /**
     * The single system listener registered with AccountManager; it forwards each update to every
     * entry of accountsUpdateListeners.
     */
    OnAccountsUpdateListener accountsUpdateListener;
    private Context appContext;
    /**
     * Created by the first sendWorkerMessage and kept running afterwards; TokenCheckHandler runs
     * on its looper.
     */
    private HandlerThread workerThread;
    private TokenCheckHandler workerHandler;
    /**
     * Sent with registerCallback when the service connects; bindAccountInfoService replaces it
     * with the caller's value before binding.
     */
    String signKey ;
    /**
     * vivoTokenKey and vivotokenKey differ only in case and name two separate user-data entries:
     * the first mirrors the cached auth token, the second holds the token sent as the vivotoken
     * parameter.
     */
    String vivoTokenKey ;
    String vivotokenKey ;
    String openIdKey ;
    String uuidKey ;
    String phoneNumKey ;
    String emailKey ;
    String userNameKey ;
    String skKey ;
    /**
     * Filled from fetchKeys for message 21 when the data came from the local account rather than
     * the service.
     */
    HashMap<String, String> accountInfoMap;
    HashMap<String, String> extraParamsMap;
    /**
     * Shared by onVerifyResult and onAccountsChange; each event overwrites stat, msg and
     * fromcontext, so listeners only ever see the latest event.
     */
    HashMap<String, String> verifyResultMap;
    /**
     * Reply sent to loginListeners for message 21. Entries are only put, never removed here, so
     * keys from an earlier reply are still present in later ones.
     */
    HashMap<String, String> partnerInfoMap;
    String[] defaultKeys;
    /**
     * Read by worker messages 2 and 3 and written into the account by VerifyPasswordTokenCallback
     * when the hashed check succeeds.
     */
    private String password;
    /**
     * True once token data comes from the remote service instead of local user data. It picks the
     * branch in requestTokenInfo, stops TokenInfoCallback from writing user data, and routes
     * results to loginListeners rather than infoListeners.
     */
    boolean accountInfoLoaded ;
    /**
     * Last activity handed in; startVerifyActivity falls back to it when a call passes none.
     */
    Activity activity;
    /**
     * URL constant chosen by the request methods. TokenInfoCallback and OpenTokenInfoCallback
     * compare it with ACCESS_TOKEN_URL to decide how to parse the reply, so it must stay unchanged
     * until that reply arrives.
     */
    String tokenType;
    /**
     * Main-looper handler built on first use by whichever path needs it first.
     */
    Handler mainHandler;
    /**
     * When true, a rejected-token result also opens the verify activity before listeners are told.
     */
    boolean showVerifyUi;
    /**
     * Token sent to the server; whether it is an auth token or a vivotoken value is given by
     * authTokenMode.
     */
    private String authToken;
    private String openId ;
    private String userName ;
    private String phoneNum ;
    private String email ;
    private String sk ;
    private String openToken ;
    private String partnerOpenId ;
    private String displayName ;
    /**
     * True when authToken is an account auth token, false when it is the vivotoken value; sent to
     * the server as isAuthToken 1 or 0.
     */
    boolean authTokenMode ;
    /**
     * Set after every bind attempt whatever bindService returned, and cleared by
     * unbindAidlService; unbinding is tried only while it is true.
     */
    boolean aidlBound ;
    String accountPackage;
    /**
     * The saved activity's string, sent with the verify intent as fromcontext.
     */
    String fromContext;
    /**
     * One-shot gate: the next onAccountInfoResult is taken as the answer to
     * getAccountInfoForExternalApp and clears it.
     */
    boolean awaitingAccountInfo ;
    /**
     * When set, the next message 200 also removes the account, once.
     */
    boolean pendingRemoveAccount ;
    /**
     * Adds externalapp=1 on old-protocol requests and selects the reply shape for message 21;
     * cleared whenever a result goes to loginListeners.
     */
    boolean externalAppMode;
    boolean spareFlag;
    String externalAppKey ;
    /**
     * Sets the fixed codes and keys, builds the service connection and the AIDL callback, and
     * keeps only the application context so the singleton holds no activity.
     */
    private BbkAccountManager(Context ctx) {
        this.msgAccountInfo = 21;
        this.msgError = 22;
        this.msgNeedVerify = 20;
        this.errorVersionUnsupported = -4;
        this.msgAccountListUpdated = 23;
        this.msgPhotoLoaded = 24;
        this.msgPhotoFailed = 25;
        this.msgKey = "msg";
        this.workerThread = null;
        this.workerHandler = null;
        this.msgGetToken = 1;
        this.msgVerifyPassword = 2;
        this.msgVerifyHashedPassword = 3;
        this.msgRetrievedInfo = 4;
        this.msgTokenInfoLegacy = 5;
        this.msgUserPhoto = 6;
        this.msgUnused = 7;
        this.tokenKey = "token";
        this.authTokenKey = "authtoken";
        this.accessTokenKey = "access_token";
        this.upgradeKey = "upgrade";
        this.retrievedInfoKey ="retrievedinfo";
        this.loginTimeInfoKey = "logintimeinfo";
        this.state = 0;
        this.accountsUpdateListeners = new CopyOnWriteArrayList<AccountsCallback>();
        this.accountsChangeListeners = new CopyOnWriteArrayList<TextCallback>();
        this.verifyResultListeners = new CopyOnWriteArrayList<IdCallback>();
        this.loginListeners = new CopyOnWriteArrayList<UrlCallback>();
        this.messageListeners = new CopyOnWriteArrayList<NameCallback>();
        this.infoListeners = new CopyOnWriteArrayList<ErrorCallback>();
        this.errorListeners = new CopyOnWriteArrayList<TokenCallback>();
        this.photoListeners = new CopyOnWriteArrayList<StatusCallback>();
        this.signKey = "mSignKey";
        this.vivoTokenKey = "vivoToken";
        this.vivotokenKey = "vivotoken";
        this.openIdKey = "openid";
        this.uuidKey = "uuid";
        this.phoneNumKey = "phonenum";
        this.emailKey = "email";
        this.userNameKey = "username";
        this.skKey = "sk";
        this.accountInfoMap = new HashMap<String, String>();
        this.extraParamsMap = new HashMap<String, String>();
        this.verifyResultMap = new HashMap<String, String>();
        this.partnerInfoMap = new HashMap<String, String>();
        // Groups six of the user-data key names; the same strings serve as keys in accountInfoMap
        // and partnerInfoMap.
        this.defaultKeys = new String[] { this.vivotokenKey, this.openIdKey, this.uuidKey, this.phoneNumKey, this.emailKey, this.userNameKey };
        this.accountInfoLoaded = false;
        this.tokenType = Constants.ACCESS_TOKEN_URL;
        this.showVerifyUi = true;
        this.openId = "";
        this.authToken = "";
        this.userName = "";
        this.phoneNum = "";
        this.email = "";
        this.sk = "";
        this.openToken = "";
        this.partnerOpenId = "";
        this.displayName = null;
        this.authTokenMode = false;
        this.aidlBound = false;
        // Passed as initPkg by the rejected-token paths; it is not the package-installer name, so
        // those verify launches keep their history.
        this.accountPackage = "com.bbk.account";
        this.fromContext = "";
        this.awaitingAccountInfo = false;
        this.pendingRemoveAccount = false;
        this.externalAppMode = false;
        this.spareFlag = false;
        this.externalAppKey = "externalapp";
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
                // asInterface wraps the binder in a proxy for calls into the account service.
                RemoteAccountService remoteAccountService = RemoteAccountService.RemoteAccountStub.asInterface(iBinder);
                BbkAccountManager.this.remoteService = remoteAccountService;
                AccountLogger.info("BBKAccountManager", "mCallBack:" + BbkAccountManager.this.verifyCallback + "mContext" + BbkAccountManager.this.appContext + "connectService" + BbkAccountManager.this.remoteService);
                // A null proxy means no usable binder; then nothing is registered and no events
                // arrive.
                if (BbkAccountManager.this.remoteService != null) {
                    // Binder callbacks arrive on a binder thread, so the registration work is
                    // posted to the main looper; the handler is created here if no other path made
                    // it.
                    if (BbkAccountManager.this.mainHandler == null) {
                        BbkAccountManager.this.mainHandler = new Handler(BbkAccountManager.this.appContext.getMainLooper());
                    }
                    synchronized (this) {
                        // Both calls share one Runnable so setBindIntent always precedes
                        // registerCallback; each has its own try so a failure in the first still
                        // lets registration happen.
                        BbkAccountManager.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only on Android O and later is the bind intent forwarded;
                                    // earlier versions also start the service directly with
                                    // startService.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BbkAccountManager.this.bindIntent != null) {
                                        BbkAccountManager.this.remoteService.setBindIntent(BbkAccountManager.this.bindIntent);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Registers verifyCallback under this package name and the
                                    // current signKey; without it no verify, account-info or
                                    // account-change events reach this class.
                                    BbkAccountManager.this.remoteService.registerCallback(BbkAccountManager.this.appContext.getPackageName(), BbkAccountManager.this.signKey, BbkAccountManager.this.verifyCallback);
                                }
                                catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    AccountLogger.info("BBKAccountManager", "mCallBack:" + BbkAccountManager.this.verifyCallback);
                }
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // No state is reset here; remoteService keeps the old proxy and aidlBound stays as
                // it was.
                AccountLogger.debug("BBKAccountManager", "---------onServiceDisconnected() enter--------");
            }
        };
        // Receives service events on a binder thread; every method writes shared fields or posts
        // to the main looper.
        this.verifyCallback = new AccountEventCallback.Stub() {
            @Override
            public void onVerifyResult(final int stat, final String msg, final String fCtx) {
                AccountLogger.info("BBKAccountManager", "onAccountVerifyResult" + stat + msg + fCtx);
                // stat is stored as text, and String.valueOf turns a null msg into the text null.
                // Example: stat 0 and msg null give listeners stat "0" and msg "null".
                BbkAccountManager.this.verifyResultMap.put("stat", String.valueOf(stat));
                BbkAccountManager.this.verifyResultMap.put("msg", String.valueOf(msg));
                BbkAccountManager.this.verifyResultMap.put("fromcontext", fCtx);
                if (BbkAccountManager.this.accountsChangeListeners == null) {
                    return;
                }
                AccountLogger.info("BBKAccountManager", "onAccountsChange" + BbkAccountManager.this.verifyResultListeners.size());
                if (BbkAccountManager.this.verifyResultListeners.size() > 0) {
                    final Iterator<IdCallback> iter = BbkAccountManager.this.verifyResultListeners.iterator();
                    while (iter.hasNext()) {
                        // Every listener gets the same JSON snapshot of verifyResultMap built from
                        // the values just stored.
                        iter.next().onId(BbkAccountManager.toJson(BbkAccountManager.this.verifyResultMap).toString());
                        AccountLogger.info("BBKAccountManager", "--------onAccountsChange----------");
                    }
                }
            }
            
            // Carries the user name, openid, token and token kind from the account service.
            @Override
            public void onAccountInfoResult(final String name, final String id, final String token, final boolean type) {
                AccountLogger.info("BBKAccountManager", "onAccountInfoResult :" + name + ",openId :" + id + ",isOnAccountInfoResult:" + BbkAccountManager.this.awaitingAccountInfo);
                // Only a reply to getAccountInfoForExternalApp is consumed here; the flag is
                // cleared first so any further reply goes to accountInfoListener instead.
                if (BbkAccountManager.this.awaitingAccountInfo) {
                    BbkAccountManager.this.awaitingAccountInfo = false;
                    BbkAccountManager.this.accountInfoLoaded = true;
                    BbkAccountManager.this.authTokenMode = type;
                    BbkAccountManager.this.userName = name;
                    BbkAccountManager.this.openId = id;
                    BbkAccountManager.this.authToken = token;
                    if (BbkAccountManager.this.mainHandler == null) {
                        BbkAccountManager.this.mainHandler = new Handler(BbkAccountManager.this.appContext.getMainLooper());
                    }
                    // Message 1 makes the worker run requestTokenInfo, which uses the name,
                    // openid, token and mode just stored, with accountInfoLoaded already true.
                    BbkAccountManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BbkAccountManager.this.sendWorkerMessage(1);
                        }
                    });
                }
                else if (BbkAccountManager.this.accountInfoListener != null) {
                    if (BbkAccountManager.this.mainHandler == null) {
                        BbkAccountManager.this.mainHandler = new Handler(BbkAccountManager.this.appContext.getMainLooper());
                    }
                    BbkAccountManager.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BbkAccountManager.this.accountInfoListener.onComplete(name, id, token, type);
                        }
                    });
                }
            }
            
            @Override
            public void onAccountsChange(final int stat, final String msg, final String fCtx) {
                AccountLogger.info("BBKAccountManager", "onAccountsChange" + stat + msg + "fromcontext" + fCtx);
                // Same map as onVerifyResult, but msg is stored as given, so a null msg becomes a
                // JSON null; every accountsChangeListeners entry gets the JSON through onToken.
                BbkAccountManager.this.verifyResultMap.put("stat", String.valueOf(stat));
                BbkAccountManager.this.verifyResultMap.put("msg", msg);
                BbkAccountManager.this.verifyResultMap.put("fromcontext", fCtx);
                if (BbkAccountManager.this.accountsChangeListeners == null) {
                    return;
                }
                AccountLogger.info("BBKAccountManager", "onAccountsChange" + BbkAccountManager.this.accountsChangeListeners.size());
                if (BbkAccountManager.this.accountsChangeListeners.size() > 0) {
                    final Iterator<TextCallback> iter = BbkAccountManager.this.accountsChangeListeners.iterator();
                    while (iter.hasNext()) {
                        iter.next().onToken(BbkAccountManager.toJson(BbkAccountManager.this.verifyResultMap).toString());
                        AccountLogger.info("BBKAccountManager", "--------onAccountsChange----------");
                    }
                }
            }
        };
        // The application context outlives any activity; DeviceInfo is set up with it before any
        // request is made.
        this.appContext = ctx.getApplicationContext();
        DeviceInfo.init(this.appContext);
    }
    
    /**
     * Synchronized so only one instance is built; AccountSdk is initialised once, before the
     * constructor runs. Later calls ignore ctx.
     */
    public static synchronized BbkAccountManager getInstance(Context ctx) {
        if (BbkAccountManager.instance == null) {
            AccountSdk.getInstance().init(ctx);
            BbkAccountManager.instance = new BbkAccountManager(ctx);
        }
        return BbkAccountManager.instance;
    }

    /**
     * Opens the verify screen in the account app and rebinds the AIDL service so the result comes
     * back through verifyCallback. act may be null to reuse the last activity; with neither it
     * returns. initPkg must not be null because equals is called on it. verifyType 1 marks a
     * launch caused by a rejected token.
     */
    public void startVerifyActivity(final int verifyType, final String initPkg, final Activity act, final CharSequence initTips) {
        AccountLogger.info("BBKAccountManager", "verifyType:" + verifyType);
        if (act != null) {
            this.activity = act;
        }
        if (this.activity == null) {
            return;
        }
        AccountLogger.info("BBKAccountManager", "verifyType:" + verifyType + "mActivity" + this.activity + "mContext" + this.appContext);
        final Intent intent = new Intent();
        if (verifyType == 1) {
            intent.putExtra("from", "tokeninvalid");
        }
        final Intent bind = new Intent("com.bbk.account.aidlService");
        bind.setPackage("com.bbk.account");
        // The package-installer caller gets pkgName and FLAG_ACTIVITY_NO_HISTORY, so the verify
        // screen is not kept on the back stack.
        if (initPkg.equals("com.android.packageinstaller")) {
            intent.putExtra("pkgName", initPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        // The activity's toString identifies the caller; the service echoes a fromcontext value in
        // its callbacks.
        this.fromContext = this.activity.toString();
        intent.putExtra("fromcontext", this.fromContext);
        intent.putExtra("verifytips", initTips);
        intent.setClassName("com.bbk.account", "com.bbk.account.activity.AccountVerifyActivity");
        // Returns before binding when no activity resolves, as when the account app is missing or
        // lacks the screen.
        if (this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS).size() == 0) {
            return;
        }
        try {
            this.activity.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Unbinding first keeps at most one connection open; the flag is set true even when
        // bindService returned false.
        this.unbindAidlService();
        final boolean bindresult = this.bindAidlService(bind);
        AccountLogger.debug("BBKAccountManager", "bind result: " + bindresult);
        this.aidlBound = true;
        // Before Android O the service is also started explicitly so it keeps running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.appContext.startService(bind);
        }
    }
    
    /**
     * Returns null when no account exists, otherwise AccountManager's stored value for key, which
     * may itself be null.
     */
    private String getUserData(final String key) {
        final Account account = this.getNativeAccount();
        final AccountManager accountManager = AccountManager.get(this.appContext);
        if (account == null) {
            return null;
        }
        AccountLogger.info("BBKAccountManager", "------k:" + key + "---------");
        return accountManager.getUserData(account, key);
    }
    
    /**
     * Null is ignored; duplicates are allowed here, unlike addAccountsUpdateListener.
     */
    public void addLoginListener(final UrlCallback listener) {
        if (listener != null) {
            this.loginListeners.add(listener);
        }
    }
    
    /**
     * Besides dropping the listener, this always unbinds the service and forgets the saved
     * activity, even for a null listener.
     */
    public void removeLoginListener(final UrlCallback listener) {
        if (listener != null) {
            this.loginListeners.remove(listener);
        }
        this.unbindAidlService();
        this.activity = null;
    }

    /**
     * Lazily starts the worker thread and the main-looper callbackHandler, then queues what on the
     * worker. Every HTTP path must pass through here first, because their callbacks post to
     * callbackHandler. Example: what 1 runs requestTokenInfo off the main thread.
     */
    private void sendWorkerMessage(final int what) {
        AccountLogger.debug("BBKAccountManager", "MSG_CHECK_PWD_VALID_INFOdoInBackground");
        if (this.workerThread == null) {
            (this.workerThread = new HandlerThread("com.bbk.ACCOUNT_INFO")).start();
            this.workerHandler = new TokenCheckHandler(this.workerThread.getLooper());
        }
        if (this.callbackHandler == null) {
            AccountLogger.debug("BBKAccountManager", "Looper.myLooper()" + Looper.myLooper());
            this.callbackHandler = new CallbackHandler(this.appContext.getMainLooper());
            AccountLogger.debug("BBKAccountManager", "Looper.myLooper()" + this.appContext.getMainLooper());
        }
        this.workerHandler.sendEmptyMessage(what);
    }
    
    /**
     * addIfAbsent keeps the same callback from being added twice.
     */
    public void addAccountsUpdateListener(final AccountsCallback listener) {
        if (listener != null) {
            this.accountsUpdateListeners.addIfAbsent(listener);
        }
        final AccountManager accountManager = AccountManager.get(this.appContext);
        // one system listener serves every callback; an earlier one is replaced
        if (this.accountsUpdateListener != null) {
            accountManager.removeOnAccountsUpdatedListener(this.accountsUpdateListener);
        }
        this.accountsUpdateListener = new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(final Account[] accounts) {
                AccountLogger.info("BBKAccountManager", "accounts" + accounts + "getNativeAccount()" + BbkAccountManager.this.getNativeAccount());
                final Iterator<AccountsCallback> iter = BbkAccountManager.this.accountsUpdateListeners.iterator();
                while (iter.hasNext()) {
                    final AccountsCallback listener = iter.next();
                    listener.onAccounts(accounts);
                }
            }
        };
        // A null handler delivers updates on the main thread; true asks for an immediate call with
        // the current accounts, so every callback hears once right away.
        accountManager.addOnAccountsUpdatedListener(this.accountsUpdateListener, null, true);
    }
    
    /**
     * Unregisters the shared system listener even if other callbacks remain, so none of them hear
     * updates until addAccountsUpdateListener is called again.
     */
    public void removeAccountsUpdateListener(final AccountsCallback listener) {
        if (this.accountsUpdateListener != null) {
            final AccountManager accountManager = AccountManager.get(this.appContext);
            accountManager.removeOnAccountsUpdatedListener(this.accountsUpdateListener);
            this.accountsUpdateListener = null;
        }
        if (listener != null) {
            this.accountsUpdateListeners.remove(listener);
        }
    }
    
    /**
     * Does nothing without an account.
     */
    private void setAuthToken(final String authTokenType, final String authToken) {
        final Account account = this.getNativeAccount();
        if (account == null) {
            return;
        }
        final AccountManager accountManager = AccountManager.get(this.appContext);
        accountManager.setAuthToken(account, authTokenType, authToken);
    }

    /**
     * Fills the profile fields from a token reply; missing keys become empty strings through
     * optString. The name falls back to phonenum, then email: name and phonenum empty with email
     * "a@b" gives userName and displayName "a@b". opentoken is replaced only when present, so an
     * older value stays.
     */
    private void parseAccountInfo(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.userName = jsonObject.optString("name");
        this.email = jsonObject.optString("email");
        this.phoneNum = jsonObject.optString("phonenum");
        this.sk = jsonObject.optString(this.skKey);
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = (TextUtils.isEmpty(this.phoneNum) ? this.email : this.phoneNum);
        }
        this.displayName = this.userName;
        if (jsonObject.has("opentoken")) {
            this.openToken = jsonObject.optString("opentoken");
        }
    }
    
    /**
     * Starts the system add-account flow for type BBKOnLineService. Passing the activity lets
     * AccountManager launch the authenticator's login screen. Does nothing for a null or empty
     * pkgName; act must not be null. fromDetail falls back to pkgName when empty.
     */
    public void addAccount(final String pkgName, final String fromDetail, final String loginPage, final Activity act) {
        if (pkgName != null && !TextUtils.isEmpty(pkgName) && pkgName != "") {
            String from = fromDetail;
            if (fromDetail == null || TextUtils.isEmpty(fromDetail) || fromDetail == "") {
                from = pkgName;
            }
            AccountLogger.info("BBKAccountManager", "pkgName" + pkgName + "fromDetail" + from + "activity" + act.toString());
            final AccountManager accountManager = AccountManager.get(this.appContext);
            final Bundle bundle = new Bundle();
            bundle.putString("loginpkgName", pkgName);
            bundle.putString("fromDetail", from);
            bundle.putString("fromcontext", act.toString());
            bundle.putString("loginJumpPage", loginPage);
            // The options carry the calling package, the source detail, the activity string and
            // the page to open; with no callback or handler the outcome is not observed here.
            accountManager.addAccount("BBKOnLineService", null, null, bundle, act, null, null);
        }
    }
    
    /**
     * bindIntent is kept so onServiceConnected can hand it to the service on Android O and later.
     */
    private boolean bindAidlService(final Intent bind) {
        this.bindIntent = bind;
        return this.appContext.bindService(bind, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fetches open-token data for the caller. It checks the account app version, the activity and
     * that an account exists, then binds the account-info service. The reply arrives in
     * onAccountInfoResult, which queues worker message 1; the final result reaches loginListeners
     * through CallbackHandler.
     */
    public void getAccountInfoForExternalApp(final boolean showVerifyUi, final Activity activity, final String appId, final String signKey) {
        AccountLogger.info("BBKAccountManager", "getAccountInfoForExternalApp" + this.aidlBound);
        this.showVerifyUi = showVerifyUi;
        // Versions below 24, including the 1 returned when the package is missing, get an
        // immediate stat -4 reply with a fixed message and no binding.
        if (this.getAccountVersionCode(this.appContext) < 24) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("stat", -4);
                jsonObject.put("msg", "\u7248\u672c\u4e0d\u652f\u6301");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            final Iterator<UrlCallback> iter = this.loginListeners.iterator();
            while (iter.hasNext()) {
                final UrlCallback listener = iter.next();
                listener.onUrl(jsonObject.toString());
            }
            return;
        }
        // An activity is required only when the verify screen may be shown; it is kept for
        // startVerifyActivity.
        if (showVerifyUi) {
            if (activity == null) {
                return;
            }
            this.activity = activity;
        }
        // Without an account the call returns and no listener is told.
        if (!this.hasAccount()) {
            return;
        }
        // These flags must be set before binding: onAccountInfoResult checks awaitingAccountInfo,
        // and requestTokenInfo and CallbackHandler read the other two.
        this.awaitingAccountInfo = true;
        AccountLogger.info("BBKAccountManager", "getAccountInfoRemote" + this.aidlBound);
        this.accountInfoLoaded = true;
        this.externalAppMode = true;
        this.appId = appId;
        this.bindAccountInfoService(signKey);
    }
    
    /**
     * Used by OpenTokenCallback and OpenTokenInfoCallback for stat 441 or 20002. It opens the
     * verify screen if allowed, then passes the raw body to every errorListeners entry. appContext
     * comes from getApplicationContext, so the launch normally relies on the activity saved
     * earlier.
     */
    private void dispatchInvalidToken(final String errorMessage) {
        if (this.showVerifyUi) {
            if (this.appContext instanceof Activity) {
                this.startVerifyActivity(1, this.accountPackage, (Activity)this.appContext, null);
            }
            else {
                this.startVerifyActivity(1, this.accountPackage, null, null);
            }
        }
        final Iterator<TokenCallback> iter = this.errorListeners.iterator();
        while (iter.hasNext()) {
            final TokenCallback listener = iter.next();
            listener.onCode(errorMessage);
        }
    }

    /**
     * Null without an account.
     */
    private String getStoredPassword() {
        final Account account = this.getNativeAccount();
        if (account == null) {
            return null;
        }
        final AccountManager accountManager = AccountManager.get(this.appContext);
        return accountManager.getPassword(account);
    }
    
    private void setUserData(final String key, final String value) {
        final Account account = this.getNativeAccount();
        if (account == null) {
            return;
        }
        final AccountManager accountManager = AccountManager.get(this.appContext);
        accountManager.setUserData(account, key, value);
    }

    /**
     * Same broadcast as dispatchInvalidToken without the verify screen; used for server messages
     * and error JSON.
     */
    private void notifyListeners(final String errorMessage) {
        final Iterator<TokenCallback> iter = this.errorListeners.iterator();
        while (iter.hasNext()) {
            final TokenCallback listener = iter.next();
            listener.onCode(errorMessage);
        }
    }
    
    /**
     * Sends uuid and the plain password to the verify URL; VerifyPasswordCallback handles the
     * reply. Returns the parameters sent, or null when pwd is null or the account has no uuid
     * entry, in which case no request is made.
     */
    private Map<String, String> verifyPassword(final String pwd) {
        AccountLogger.debug("BBKAccountManager", "verifyPasswordverifyPassword");
        if (pwd == null) {
            return null;
        }
        final String uuid = this.getUserData("uuid");
        if (uuid == null) {
            AccountLogger.error("BBKAccountManager", "no uuid error");
            this.callbackHandler.obtainMessage().what = 41;
            return null;
        }
        final HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("uuid", uuid);
        extraParams.put("pwd", pwd);
        new HttpConnect(this.appContext, null, null).connect(Constants.VERIFY_PASSWORD_URL, null, extraParams, 3, 1, null, new VerifyPasswordCallback());
        return extraParams;
    }
    
    /**
     * Sends e=1 and the MD5 digest of pwd; VerifyPasswordTokenCallback handles the reply and also
     * stores tokens and the password. Returns null and sends nothing for a null pwd or a missing
     * uuid entry.
     */
    private Map<String, String> verifyHashedPassword(final String pwd) {
        AccountLogger.debug("BBKAccountManager", "verifyPasswordverifyPassword");
        if (pwd == null) {
            return null;
        }
        final String uuid = this.getUserData("uuid");
        if (uuid == null) {
            AccountLogger.error("BBKAccountManager", "no uuid error");
            this.callbackHandler.obtainMessage().what = 41;
            return null;
        }
        final HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("e", "1");
        extraParams.put("pwd", Md5Utils.md5(pwd));
        new HttpConnect(this.appContext, null, null).connect(Constants.VERIFY_HASHED_PASSWORD_URL, null, extraParams, 3, 1, null, new VerifyPasswordTokenCallback());
        return extraParams;
    }
    
    /**
     * Does nothing without an account.
     */
    private void setPassword(final String password) {
        final Account account = this.getNativeAccount();
        if (account == null) {
            return;
        }
        final AccountManager accountManager = AccountManager.get(this.appContext);
        accountManager.setPassword(account, password);
    }
    
    /**
     * Only the first account of type BBKOnLineService is used; returns null when there is none.
     * Throws if appContext is null.
     */
    public Account getNativeAccount() {
        if (this.appContext == null) {
            throw new IllegalArgumentException("Context is null");
        }
        final AccountManager accountManager = AccountManager.get(this.appContext);
        final Account[] accounts = accountManager.getAccountsByType("BBKOnLineService");
        if (accounts != null && accounts.length > 0) {
            AccountLogger.info("BBKAccountManager", "accounts" + accounts.length + "am" + accountManager.getAccounts().length);
            return accounts[0];
        }
        return null;
    }

    /**
     * Binds the service in account-info mode with signKey and this package name as extras. signKey
     * is stored first because onServiceConnected registers with it.
     */
    private void bindAccountInfoService(final String signKey) {
        this.signKey = signKey;
        final Intent bind = new Intent("com.bbk.account.aidlService");
        bind.setPackage("com.bbk.account");
        bind.putExtra("aidlService", "accountinforemote");
        bind.putExtra("signKey", signKey);
        bind.putExtra("PackageName", this.appContext.getPackageName());
        this.unbindAidlService();
        this.bindAidlService(bind);
        this.aidlBound = true;
        // Before Android O the service is also started, 500 ms later on the main thread, with the
        // account-info extra only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (this.mainHandler == null) {
                this.mainHandler = new Handler(this.appContext.getMainLooper());
            }
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Intent intent = new Intent("com.bbk.account.aidlService");
                        intent.setPackage("com.bbk.account");
                        intent.putExtra("aidlService", "accountinforemote");
                        BbkAccountManager.this.appContext.startService(intent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500L);
            AccountLogger.info("BBKAccountManager", "getAccountInfoRemotemIsBind" + this.aidlBound);
        }
    }

    /**
     * Callback and handler are null, so the removal result is not observed.
     */
    private void removeAccount() {
        final AccountManager accountManager = AccountManager.get(this.appContext);
        accountManager.removeAccount(this.getNativeAccount(), null, null);
    }
    
    public boolean hasAccount() {
        return this.getNativeAccount() != null;
    }
    
    /**
     * versionCode of the account app; any failure, such as the package not being installed,
     * returns 1, which is below the 24 threshold used elsewhere.
     */
    public int getAccountVersionCode(final Context context) {
        try {
            final int versionCode = context.getPackageManager().getPackageInfo("com.bbk.account", 0).versionCode;
            AccountLogger.info("BBKAccountManager", "version" + versionCode);
            return versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
    
    /**
     * Posts the uuid, which falls back to the user name, to the photo URL; UserPhotoCallback turns
     * the reply into message 24 or 25.
     */
    private void fetchUserPhoto() {
        final HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put(this.uuidKey, this.getUuid());
        new HttpConnect(this.appContext, null, null).connect(Constants.USER_PHOTO_URL, null, extraParams, 2, 1, null, new UserPhotoCallback());
    }

    /**
     * peekAuthToken reads only the cache and never prompts; null without an account.
     */
    private String getCachedAuthToken() {
        final Account account = this.getNativeAccount();
        final AccountManager accountManager = AccountManager.get(this.appContext);
        if (account == null) {
            return null;
        }
        return accountManager.peekAuthToken(account, "BBKOnLineServiceAuthToken");
    }
    
    /**
     * Builds the token check for worker message 1. With accountInfoLoaded, the token, openid and
     * mode from the service are used as they are; otherwise they come from local user data and the
     * new protocol is forced on. New-protocol requests go to TOKEN_URL and
     * ExportOpenTokenCallback, old ones to ACCESS_TOKEN_URL or VIVO_TOKEN_URL and
     * TokenInfoCallback.
     */
    private Map<String, String> requestTokenInfo() {
        AccountLogger.debug("BBKAccountManager", "gettokenvalidInfo()------");
        final HashMap<String, String> extraParams = new HashMap<String, String>();
        if (this.accountInfoLoaded) {
            // Old protocol picks the URL by token kind. Example: authTokenMode and externalAppMode
            // both true send access_token and externalapp=1 to ACCESS_TOKEN_URL.
            if (!Constants.useNewProtocol) {
                if (this.authTokenMode) {
                    this.tokenType = Constants.ACCESS_TOKEN_URL;
                    extraParams.put("access_token", this.authToken);
                    if (this.externalAppMode) {
                        extraParams.put(this.externalAppKey, "1");
                    }
                }
                else {
                    this.tokenType = Constants.VIVO_TOKEN_URL;
                    extraParams.put("vivotoken", this.authToken);
                    extraParams.put("openid", this.openId);
                    if (this.externalAppMode) {
                        extraParams.put(this.externalAppKey, "1");
                    }
                }
            }
            else {
                // openid is sent only when known. Example: authTokenMode false and openId "o1"
                // give openid o1, token, appId and isAuthToken 0.
                this.tokenType = Constants.TOKEN_URL;
                if (!TextUtils.isEmpty(this.openId)) {
                    extraParams.put(this.openIdKey, this.openId);
                }
                extraParams.put("token", this.authToken);
                extraParams.put("appId", this.appId);
                if (!this.authTokenMode) {
                    extraParams.put("isAuthToken", "0");
                }
                else {
                    extraParams.put("isAuthToken", "1");
                }
            }
        }
        else {
            // Sets the static flag for every later request in the process, not only this one.
            Constants.useNewProtocol = true;
            this.tokenType = Constants.TOKEN_URL;
            extraParams.put(this.openIdKey, this.getUserData(this.openIdKey));
            // The vivotoken entry is preferred; if empty, getAuthToken supplies the cached or
            // vivoToken value and the mode switches to auth token.
            this.authToken = this.getUserData(this.vivotokenKey);
            this.authTokenMode = false;
            if (TextUtils.isEmpty(this.authToken)) {
                this.authToken = this.getAuthToken();
                this.authTokenMode = true;
            }
            extraParams.put("token", this.authToken);
            extraParams.put("appId", this.appId);
            if (!this.authTokenMode) {
                extraParams.put("isAuthToken", "0");
            }
            else {
                extraParams.put("isAuthToken", "1");
            }
        }
        // The flag is read again after the branches above, which may have turned it on.
        if (Constants.useNewProtocol) {
            new HttpConnect(this.appContext, null, null).connect(this.tokenType, null, extraParams, 4, 1, null, new ExportOpenTokenCallback());
        }
        else {
            new HttpConnect(this.appContext, null, null).connect(this.tokenType, null, extraParams, 2, 1, null, new TokenInfoCallback());
        }
        return extraParams;
    }

    /**
     * Worker message 5. Like requestTokenInfo but always reads local user data, and its replies go
     * to errorListeners through OpenTokenCallback or OpenTokenInfoCallback rather than through
     * CallbackHandler.
     */
    private Map<String, String> requestTokenInfoLegacy() {
        AccountLogger.debug("BBKAccountManager", "gettokenvalidInfo()------");
        final HashMap<String, String> extraParams = new HashMap<String, String>();
        if (Constants.useNewProtocol) {
            this.tokenType = Constants.TOKEN_URL;
            // openId is overwritten with the stored value even when that is null.
            this.openId = this.getUserData(this.openIdKey);
            if (!TextUtils.isEmpty(this.openId)) {
                extraParams.put(this.openIdKey, this.openId);
            }
            this.authToken = this.getUserData(this.vivotokenKey);
            this.authTokenMode = false;
            if (TextUtils.isEmpty(this.authToken)) {
                this.authToken = this.getAuthToken();
                this.authTokenMode = true;
            }
            extraParams.put("token", this.authToken);
            extraParams.put("appId", this.appId);
            if (this.authTokenMode) {
                extraParams.put("isAuthToken", "1");
            }
            else {
                extraParams.put("isAuthToken", "0");
            }
        }
        else {
            // Old protocol uses the access-token URL when no vivotoken entry exists or the account
            // app is older than version 24; otherwise vivotoken and openid go to VIVO_TOKEN_URL.
            extraParams.put(this.externalAppKey, "1");
            if (this.getUserData(this.vivotokenKey) == null || this.getAccountVersionCode(this.appContext) < 24) {
                this.tokenType = Constants.ACCESS_TOKEN_URL;
                this.authToken = this.getAuthToken();
                extraParams.put("access_token", this.authToken);
            }
            else {
                this.tokenType = Constants.VIVO_TOKEN_URL;
                this.authToken = this.getUserData(this.vivotokenKey);
                extraParams.put("vivotoken", this.authToken);
                extraParams.put("openid", this.getUserData(this.openIdKey));
            }
        }
        if (Constants.useNewProtocol) {
            new HttpConnect(this.appContext, null, null).connect(this.tokenType, null, extraParams, 4, 1, null, new OpenTokenCallback());
        }
        else {
            new HttpConnect(this.appContext, null, null).connect(this.tokenType, null, extraParams, 2, 1, null, new OpenTokenInfoCallback());
        }
        return extraParams;
    }

    /**
     * Worker message 4: asks the server for the retrieved-info status of the account;
     * RetrievedInfoCallback posts 34, 35, 23 or 13. Returns null and sends nothing when uuid is
     * missing.
     */
    private Map<String, String> requestRetrievedInfo() {
        final String uuid = this.getUserData("uuid");
        if (uuid == null) {
            AccountLogger.error("BBKAccountManager", "no uuid error");
            this.callbackHandler.obtainMessage().what = 41;
            return null;
        }
        final HashMap<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("uuid", uuid);
        // The stored password is sent only as an MD5 digest with e=1, and only when one exists.
        if (!TextUtils.isEmpty(this.getStoredPassword())) {
            extraParams.put("e", "1");
            extraParams.put("pwd", Md5Utils.md5(this.getStoredPassword()));
        }
        // vivotoken and openid are added only when a vivotoken is stored and the account app is
        // version 24 or newer.
        if (this.getUserData(this.vivotokenKey) != null && this.getAccountVersionCode(this.appContext) >= 24) {
            extraParams.put("vivotoken", this.getUserData(this.vivotokenKey));
            extraParams.put("openid", this.getUserData(this.openIdKey));
        }
        new HttpConnect(this.appContext, null, null).connect(Constants.RETRIEVED_INFO_URL, null, extraParams, 3, 1, null, new RetrievedInfoCallback());
        return extraParams;
    }
    
    /**
     * Synchronized so concurrent callers do not unbind at the same time; errors such as an
     * unregistered connection are ignored. bindIntent and the flag are cleared in every case.
     */
    private synchronized void unbindAidlService() {
        try {
            if (this.aidlBound) {
                this.appContext.unbindService(this.serviceConnection);
            }
        }
        catch (Exception ex) {
        }
        this.bindIntent = null;
        this.aidlBound = false;
    }
    
    /**
     * Reports a token-check success to errorListeners as JSON: partnerOpenid and openToken under
     * the new protocol, or username, openid and opentoken under the old one.
     */
    private void notifyAccountInfoChanged() {
        final HashMap<String, String> accountInfo = new HashMap<String, String>();
        if (Constants.useNewProtocol) {
            accountInfo.put("partnerOpenid", this.partnerOpenId);
            accountInfo.put("openToken", this.openToken);
        }
        else {
            accountInfo.put(this.userNameKey, this.userName);
            accountInfo.put(this.openIdKey, this.openId);
            accountInfo.put("opentoken", this.openToken);
        }
        final Iterator<TokenCallback> iter = this.errorListeners.iterator();
        while (iter.hasNext()) {
            final TokenCallback listener = iter.next();
            listener.onCode(toJson(accountInfo).toString());
        }
    }
    
    /**
     * Falls back to getUserName when no uuid entry is stored.
     */
    public String getUuid() {
        String uuid = this.getUserData(this.uuidKey);
        if (uuid == null) {
            uuid = this.getUserName();
        }
        AccountLogger.info("BBKAccountManager", "------u:" + uuid + "---------");
        return uuid;
    }
    
    /**
     * Uses the cached auth token first; if absent or empty, the vivoToken entry is used and
     * written back to the cache so the next peek finds it. Returns null when neither exists or
     * there is no account.
     */
    public String getAuthToken() {
        String authToken = this.getCachedAuthToken();
        if (authToken == null || authToken.equals("")) {
            authToken = this.getUserData(this.vivoTokenKey);
            this.setAuthToken("BBKOnLineServiceAuthToken", authToken);
        }
        AccountLogger.info("BBKAccountManager", "------getToken is called---------");
        return authToken;
    }
    
    /**
     * Passes the package name and user name to Wave.b and URL-decodes the result as UTF-8; returns
     * an empty string if decoding throws UnsupportedEncodingException.
     */
    public String getSignedUserInfo() {
        final ArrayList<String> values = new ArrayList<String>();
        values.add(this.appContext.getPackageName());
        values.add(this.getUserName());
        String value = "";
        try {
            value = URLDecoder.decode(Wave.b(this.appContext, values), "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Null when no openid entry is stored.
     */
    public String getOpenId() {
        String id = this.getUserData(this.openIdKey);
        AccountLogger.info("BBKAccountManager", "------o:" + id + "---------");
        return id;
    }
    
    /**
     * The account name wins; displayName from the last token reply is used only when no account
     * exists.
     */
    public String getUserName() {
        String name = this.displayName;
        final Account account = this.getNativeAccount();
        if (account != null) {
            name = account.name;
        }
        AccountLogger.info("BBKAccountManager", "------userName:" + name + "---------");
        return name;
    }

    /**
     * Assigned in the constructor; unbindAidlService passes this same object to unbindService.
     */
    ServiceConnection serviceConnection;
    /**
     * Registered with the remote service in onServiceConnected; receives verify, account-info and
     * account-change events.
     */
    AccountEventCallback.Stub verifyCallback;

    /**
     * Recursively turns a HashMap into a JSONObject and an ArrayList into a JSONArray by writing
     * with JSONStringer and parsing the text back; other values are returned unchanged. Any
     * exception, such as a non-HashMap Map, returns the exception message instead, so callers
     * calling toString get that text. Example: a map with stat "0" becomes {"stat":"0"}.
     */
    public static Object toJson(Object object) {
        try {
            if (object instanceof Map) {
                final Iterator iterator = ((HashMap) object).entrySet().iterator();
                final JSONStringer stringer = new JSONStringer().object();
                while (iterator.hasNext()) {
                    final Map.Entry entry = (Map.Entry) iterator.next();
                    stringer.key((String) entry.getKey()).value(toJson(entry.getValue()));
                }
                return new JSONObject(new JSONTokener(stringer.endObject().toString()));
            }
            if (object instanceof ArrayList) {
                final ArrayList list = (ArrayList) object;
                final JSONStringer stringer = new JSONStringer().array();
                for (int i = 0; i < list.size(); ++i) {
                    stringer.value(toJson(list.get(i)));
                }
                object = new JSONArray(new JSONTokener(stringer.endArray().toString()));
            }
            return object;
        }
        catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Runs on the main looper and routes each result Message by its what code to the listener
     * lists; msg.obj is the JSON or plain text built by the HTTP callbacks.
     */
    private class CallbackHandler extends Handler
    {
        public CallbackHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            final String tmpResult = (String)msg.obj;
            AccountLogger.info("BBKAccountManager", "msg:" + msg.what);
            switch (msg.what) {
                // 21 means success. With accountInfoLoaded the reply is built in partnerInfoMap
                // for loginListeners; otherwise fetchKeys values are gathered for infoListeners.
                case 21: {
                    if (BbkAccountManager.this.accountInfoLoaded) {
                        // New protocol with externalAppMode records partnerOpenid and openToken
                        // and clears the mode; without externalAppMode nothing new is added before
                        // sending.
                        if (Constants.useNewProtocol) {
                            if (BbkAccountManager.this.externalAppMode) {
                                BbkAccountManager.this.externalAppMode = false;
                                BbkAccountManager.this.partnerInfoMap.put("partnerOpenid", BbkAccountManager.this.partnerOpenId);
                                BbkAccountManager.this.partnerInfoMap.put("openToken", BbkAccountManager.this.openToken);
                            }
                        }
                        else if (!BbkAccountManager.this.externalAppMode) {
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.userNameKey, BbkAccountManager.this.userName);
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.openIdKey, BbkAccountManager.this.openId);
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.vivotokenKey, BbkAccountManager.this.authToken);
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.phoneNumKey, BbkAccountManager.this.phoneNum);
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.emailKey, BbkAccountManager.this.email);
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.skKey, BbkAccountManager.this.sk);
                        }
                        else {
                            BbkAccountManager.this.externalAppMode = false;
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.userNameKey, BbkAccountManager.this.userName);
                            BbkAccountManager.this.partnerInfoMap.put(BbkAccountManager.this.openIdKey, BbkAccountManager.this.openId);
                            BbkAccountManager.this.partnerInfoMap.put("opentoken", BbkAccountManager.this.openToken);
                        }
                        AccountLogger.info("BBKAccountManager", "-------bindAidlService() enter--------");
                        final Iterator<UrlCallback> loginIter = BbkAccountManager.this.loginListeners.iterator();
                        while (loginIter.hasNext()) {
                            final UrlCallback loginListener = loginIter.next();
                            loginListener.onUrl(toJson(BbkAccountManager.this.partnerInfoMap).toString());
                        }
                        break;
                    }
                    // Local-data path: username comes from getUserName, vivotoken from the token
                    // actually sent, and other keys straight from user data.
                    final String[] fetchKeys = BbkAccountManager.this.fetchKeys;
                    final int length = fetchKeys.length;
                    for (int j = 0; j < length; ++j) {
                        final String key = fetchKeys[j];
                        if (key.equals(BbkAccountManager.this.userNameKey)) {
                            BbkAccountManager.this.accountInfoMap.put(key, BbkAccountManager.this.getUserName());
                        }
                        else if (key.equals(BbkAccountManager.this.vivotokenKey)) {
                            BbkAccountManager.this.accountInfoMap.put(key, BbkAccountManager.this.authToken);
                        }
                        else {
                            BbkAccountManager.this.accountInfoMap.put(key, BbkAccountManager.this.getUserData(key));
                        }
                    }
                    final Iterator<ErrorCallback> infoIter = BbkAccountManager.this.infoListeners.iterator();
                    while (infoIter.hasNext()) {
                        final ErrorCallback infoListener = infoIter.next();
                        infoListener.onError(toJson(BbkAccountManager.this.accountInfoMap).toString());
                    }
                    break;
                }
                // 22 is a failed or unparsable reply; the text goes to infoListeners or to
                // loginListeners depending on accountInfoLoaded.
                case 22: {
                    if (!BbkAccountManager.this.accountInfoLoaded) {
                        final Iterator<ErrorCallback> infoIter = BbkAccountManager.this.infoListeners.iterator();
                        while (infoIter.hasNext()) {
                            final ErrorCallback infoListener = infoIter.next();
                            infoListener.onError(tmpResult);
                        }
                        break;
                    }
                    BbkAccountManager.this.externalAppMode = false;
                    final Iterator<UrlCallback> loginIter = BbkAccountManager.this.loginListeners.iterator();
                    while (loginIter.hasNext()) {
                        final UrlCallback loginListener = loginIter.next();
                        loginListener.onUrl(tmpResult);
                    }
                    break;
                }
                // 20 is a rejected token, from stat 441 or 20002, or any non-200 stat in
                // ExportOpenTokenCallback. The verify screen opens first when allowed, then the
                // body is delivered like 22.
                case 20: {
                    if (BbkAccountManager.this.showVerifyUi) {
                        if (BbkAccountManager.this.appContext instanceof Activity) {
                            BbkAccountManager.this.startVerifyActivity(1, BbkAccountManager.this.accountPackage, (Activity)BbkAccountManager.this.appContext, null);
                        }
                        else {
                            BbkAccountManager.this.startVerifyActivity(1, BbkAccountManager.this.accountPackage, null, null);
                        }
                    }
                    if (BbkAccountManager.this.accountInfoLoaded) {
                        BbkAccountManager.this.externalAppMode = false;
                        final Iterator<UrlCallback> loginIter = BbkAccountManager.this.loginListeners.iterator();
                        while (loginIter.hasNext()) {
                            final UrlCallback loginListener = loginIter.next();
                            loginListener.onUrl(tmpResult);
                        }
                        break;
                    }
                    final Iterator<ErrorCallback> infoIter = BbkAccountManager.this.infoListeners.iterator();
                    while (infoIter.hasNext()) {
                        final ErrorCallback infoListener = infoIter.next();
                        infoListener.onError(tmpResult);
                    }
                    break;
                }
                // Retrieved-info results; only the most recently added messageListeners entry is
                // called.
                case 23:
                case 34:
                case 35: {
                    if (BbkAccountManager.this.messageListeners != null && BbkAccountManager.this.messageListeners.size() > 0) {
                        BbkAccountManager.this.messageListeners.get(BbkAccountManager.this.messageListeners.size() - 1).onName(tmpResult);
                        break;
                    }
                    break;
                }
                // Password check succeeded; only the last verifyResultListeners entry is told.
                // pendingRemoveAccount is cleared before removal so it happens once.
                case 200: {
                    if (BbkAccountManager.this.verifyResultListeners != null && BbkAccountManager.this.verifyResultListeners.size() > 0) {
                        BbkAccountManager.this.verifyResultListeners.get(BbkAccountManager.this.verifyResultListeners.size() - 1).onId(tmpResult);
                        if (BbkAccountManager.this.pendingRemoveAccount) {
                            BbkAccountManager.this.pendingRemoveAccount = false;
                            BbkAccountManager.this.removeAccount();
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 13:
                case 40:
                case 400: {
                    // 13 is a network or parse failure: the last verify and message listeners hear
                    // it, then infoListeners or loginListeners depending on accountInfoLoaded.
                    if (msg.what == 13) {
                        if (BbkAccountManager.this.verifyResultListeners != null && BbkAccountManager.this.verifyResultListeners.size() > 0) {
                            BbkAccountManager.this.verifyResultListeners.get(BbkAccountManager.this.verifyResultListeners.size() - 1).onId(tmpResult);
                        }
                        if (BbkAccountManager.this.messageListeners != null && BbkAccountManager.this.messageListeners.size() > 0) {
                            BbkAccountManager.this.messageListeners.get(BbkAccountManager.this.messageListeners.size() - 1).onName(tmpResult);
                        }
                        if (!BbkAccountManager.this.accountInfoLoaded) {
                            final Iterator<ErrorCallback> infoIter = BbkAccountManager.this.infoListeners.iterator();
                            while (infoIter.hasNext()) {
                                final ErrorCallback infoListener = infoIter.next();
                                infoListener.onError(tmpResult);
                            }
                            break;
                        }
                        BbkAccountManager.this.externalAppMode = false;
                        final Iterator<UrlCallback> loginIter = BbkAccountManager.this.loginListeners.iterator();
                        while (loginIter.hasNext()) {
                            final UrlCallback loginListener = loginIter.next();
                            loginListener.onUrl(tmpResult);
                        }
                        break;
                    }
                    else {
                        // 40 and 400 go only to the last verifyResultListeners entry.
                        if (BbkAccountManager.this.verifyResultListeners == null || BbkAccountManager.this.verifyResultListeners.size() <= 0) {
                            break;
                        }
                        BbkAccountManager.this.verifyResultListeners.get(BbkAccountManager.this.verifyResultListeners.size() - 1).onId(tmpResult);
                        break;
                    }
                }
                case 24: {
                    final String url = (String)msg.obj;
                    if (BbkAccountManager.this.photoListeners != null && BbkAccountManager.this.photoListeners.size() > 0) {
                        final Iterator<StatusCallback> iter = BbkAccountManager.this.photoListeners.iterator();
                        while (iter.hasNext()) {
                            final StatusCallback listener = iter.next();
                            listener.onFailure(200, url);
                        }
                        break;
                    }
                    break;
                }
                case 25: {
                    if (BbkAccountManager.this.photoListeners != null && BbkAccountManager.this.photoListeners.size() > 0) {
                        final Iterator<StatusCallback> iter = BbkAccountManager.this.photoListeners.iterator();
                        while (iter.hasNext()) {
                            final StatusCallback listener = iter.next();
                            listener.onSuccess((String)msg.obj);
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Parses the retrieved-info reply and posts the result to CallbackHandler; the request is
     * released before parsing.
     */
    private class RetrievedInfoCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            final Message message = BbkAccountManager.this.callbackHandler.obtainMessage();
            AccountLogger.debug("BBKAccountManager", "connStatus=" + responseCode + " getRetrievedInfoResponed");
            JSONObject jsonSuccess = null;
            // Only status 300 has its body parsed; 202 becomes a stat 13 error, and any other
            // status sends the message with what left at 0, which CallbackHandler has no case for.
            if (responseCode == 300) {
                try {
                    AccountLogger.debug("BBKAccountManager", "connStatus=" + responseCode + " getRetrievedInfoResponed success");
                    jsonSuccess = new JSONObject(body);
                    final int stat = jsonSuccess.getInt("stat");
                    switch (stat) {
                        case 200: {
                            message.what = 34;
                            // getString throws JSONException for a missing key, which sends the
                            // reply to the stat 13 branch below.
                            final String question = jsonSuccess.getString("question");
                            if (question != null) {
                                question.trim().equals("");
                            }
                            final String loginemail = jsonSuccess.getString("email");
                            // Email is saved and retrievedinfo set to true when upemail is not "0"
                            // or an email is returned. Example: upemail "0" and an empty email
                            // store false and post stat 34 with msg "false".
                            if (!"0".equals(jsonSuccess.getString("upemail")) || (loginemail != null && !loginemail.equals(""))) {
                                BbkAccountManager.this.setUserData(BbkAccountManager.this.emailKey, loginemail);
                                BbkAccountManager.this.setUserData(BbkAccountManager.this.retrievedInfoKey, "true");
                            }
                            else {
                                BbkAccountManager.this.setUserData(BbkAccountManager.this.retrievedInfoKey, "false");
                            }
                            jsonSuccess = new JSONObject();
                            jsonSuccess.put("stat", 34);
                            // The msg is read back from the account, so without an account it is
                            // null.
                            jsonSuccess.put("msg", BbkAccountManager.this.getUserData(BbkAccountManager.this.retrievedInfoKey));
                            message.obj = jsonSuccess.toString();
                            break;
                        }
                        default: {
                            // These stats pass the raw body as message 23; any other stat becomes
                            // message 35 carrying only the server msg.
                            if (stat == 400 || stat == 441 || stat == 20002) {
                                message.what = 23;
                                message.obj = body;
                                break;
                            }
                            final String msg = jsonSuccess.getString("msg");
                            jsonSuccess = new JSONObject();
                            jsonSuccess.put("stat", 35);
                            jsonSuccess.put("msg", msg);
                            message.obj = jsonSuccess.toString();
                            message.what = 35;
                            break;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    jsonSuccess = new JSONObject();
                    try {
                        jsonSuccess.put("stat", 13);
                        jsonSuccess.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                        message.obj = jsonSuccess.toString();
                        message.what = 13;
                    }
                    catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            else {
                try {
                    if (responseCode == 202) {
                        AccountLogger.debug("BBKAccountManager", "connStatus=" + responseCode + " getRetrievedInfoResponed failed: " + body);
                        jsonSuccess = new JSONObject();
                        jsonSuccess.put("stat", 13);
                        jsonSuccess.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                        message.obj = jsonSuccess.toString();
                        message.what = 13;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AccountLogger.debug("BBKAccountManager", "message.obj =" + Sanitizer.sanitize(message.obj));
            BbkAccountManager.this.callbackHandler.sendMessage(message);
        }
    }
    
    /**
     * Handles new-protocol token checks from requestTokenInfo. Stat 200 stores partnerOpenid and
     * openToken and posts 21; every other stat posts 20, so CallbackHandler treats it as a
     * rejected token. The raw body is the message object in both cases.
     */
    private class ExportOpenTokenCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            AccountLogger.debug("BBKAccountManager", "GetExportOpentokenRemoteRespond connStatus...");
            final Message message = BbkAccountManager.this.callbackHandler.obtainMessage();
            Log.d("demouser", "GetExportOpentokenRemoteRespond connStatus...");
            JSONObject jsonSuccess = null;
            if (responseCode == 300) {
                try {
                    AccountLogger.debug("BBKAccountManager", "GetExportOpentokenRemoteRespond connStatus success");
                    AccountLogger.debug("demouser", "GetExportOpentokenRemoteRespond connStatus success");
                    jsonSuccess = new JSONObject(body);
                    final int stat = jsonSuccess.optInt("stat");
                    AccountLogger.debug("demouser", "stat : " + stat);
                    if (stat == 200) {
                        final JSONObject jsonData = jsonSuccess.optJSONObject("data");
                        message.what = 21;
                        // Fields missing from data keep their earlier values.
                        if (jsonData.has("partnerOpenid")) {
                            BbkAccountManager.this.partnerOpenId = jsonData.getString("partnerOpenid");
                            AccountLogger.debug("demouser", "mPartnerOpenId : " + BbkAccountManager.this.partnerOpenId);
                        }
                        if (jsonData.has("openToken")) {
                            BbkAccountManager.this.openToken = jsonData.getString("openToken");
                            AccountLogger.debug("demouser", "mOpentoken received");
                        }
                    }
                    else {
                        message.what = 20;
                    }
                    message.obj = body;
                }
                catch (JSONException e) {
                    // A parse failure posts 22 with a stat 13 JSON text.
                    e.printStackTrace();
                    jsonSuccess = new JSONObject();
                    try {
                        jsonSuccess.put("stat", 13);
                        jsonSuccess.put("msg", "\u83b7\u53d6\u6570\u636e\u51fa\u9519");
                        message.obj = jsonSuccess.toString();
                        message.what = 22;
                    }
                    catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            else {
                try {
                    // 202 posts 13; other non-300 statuses leave what at 0.
                    if (responseCode == 202) {
                        AccountLogger.debug("BBKAccountManager", "GettokenINFOResponed connStatus failed: " + body);
                        jsonSuccess = new JSONObject();
                        jsonSuccess.put("stat", 13);
                        jsonSuccess.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                        message.obj = jsonSuccess.toString();
                        message.what = 13;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AccountLogger.debug("BBKAccountManager", "message.obj =" + Sanitizer.sanitize(message.obj));
            BbkAccountManager.this.callbackHandler.sendMessage(message);
        }
    }
    
    /**
     * Handles new-protocol replies for requestTokenInfoLegacy without CallbackHandler; results go
     * to errorListeners. Stat 200 stores the open-token fields and reports them through
     * notifyAccountInfoChanged; 441 and 20002 go to dispatchInvalidToken; other stats pass only
     * the server msg. Any non-300 status, not only 202, reports a stat 13 JSON.
     */
    private class OpenTokenCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            AccountLogger.debug("BBKAccountManager", "GetOpentokenINFORespond connStatus...");
            JSONObject jsonSuccess = null;
            if (responseCode == 300) {
                try {
                    AccountLogger.debug("BBKAccountManager", "GetOpentokenINFORespond connStatus success");
                    jsonSuccess = new JSONObject(body);
                    final int stat = jsonSuccess.optInt("stat");
                    switch (stat) {
                        case 200: {
                            final JSONObject jsonData = jsonSuccess.optJSONObject("data");
                            if (jsonData.has("partnerOpenid")) {
                                BbkAccountManager.this.partnerOpenId = jsonData.getString("partnerOpenid");
                            }
                            if (jsonData.has("openToken")) {
                                BbkAccountManager.this.openToken = jsonData.getString("openToken");
                                break;
                            }
                            break;
                        }
                        case 441:
                        case 20002: {
                            BbkAccountManager.this.dispatchInvalidToken(body);
                            return;
                        }
                        default: {
                            BbkAccountManager.this.notifyListeners(jsonSuccess.optString("msg"));
                            return;
                        }
                    }
                    // Reached only after stat 200; the other cases return above.
                    BbkAccountManager.this.notifyAccountInfoChanged();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    jsonSuccess = new JSONObject();
                    try {
                        jsonSuccess.put("stat", 13);
                        jsonSuccess.put("msg", "\u83b7\u53d6\u6570\u636e\u51fa\u9519");
                        // A parse failure reaches errorListeners as a stat 13 JSON text.
                        BbkAccountManager.this.notifyListeners(jsonSuccess.toString());
                    }
                    catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            else {
                try {
                    AccountLogger.debug("BBKAccountManager", "GettokenINFOResponed connStatus failed: " + body);
                    jsonSuccess = new JSONObject();
                    jsonSuccess.put("stat", 13);
                    jsonSuccess.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    BbkAccountManager.this.notifyListeners(jsonSuccess.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Old-protocol counterpart for requestTokenInfoLegacy. The field holding the openid depends on
     * tokenType: the access-token URL answers with uid, the vivotoken URL with openid.
     */
    private class OpenTokenInfoCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            AccountLogger.debug("BBKAccountManager", "GetOpentokenINFORespond connStatus...");
            JSONObject jsonSuccess = null;
            if (responseCode == 300) {
                try {
                    AccountLogger.debug("BBKAccountManager", "GetOpentokenINFORespond connStatus success");
                    jsonSuccess = new JSONObject(body);
                    final int stat = jsonSuccess.optInt("stat");
                    // A non-empty uid counts as success whatever stat says.
                    if (BbkAccountManager.this.tokenType.equals(Constants.ACCESS_TOKEN_URL)) {
                        final String openid = jsonSuccess.optString("uid");
                        if (!TextUtils.isEmpty(openid)) {
                            BbkAccountManager.this.openId = openid;
                            BbkAccountManager.this.parseAccountInfo(jsonSuccess);
                        }
                        else {
                            switch (stat) {
                                case 200: {
                                    BbkAccountManager.this.openId = jsonSuccess.optString("openid");
                                    BbkAccountManager.this.parseAccountInfo(jsonSuccess);
                                    break;
                                }
                                case 441:
                                case 20002: {
                                    BbkAccountManager.this.dispatchInvalidToken(body);
                                    return;
                                }
                                default: {
                                    BbkAccountManager.this.notifyListeners(jsonSuccess.optString("msg"));
                                    return;
                                }
                            }
                        }
                    }
                    else {
                        switch (stat) {
                            case 200: {
                                // An empty openid in the reply falls back to the stored openid
                                // entry.
                                final String openid = jsonSuccess.optString("openid");
                                if (!TextUtils.isEmpty(openid)) {
                                    BbkAccountManager.this.openId = openid;
                                }
                                else {
                                    BbkAccountManager.this.openId = BbkAccountManager.this.getOpenId();
                                }
                                BbkAccountManager.this.parseAccountInfo(jsonSuccess);
                                break;
                            }
                            case 441:
                            case 20002: {
                                BbkAccountManager.this.dispatchInvalidToken(body);
                                return;
                            }
                            default: {
                                BbkAccountManager.this.notifyListeners(jsonSuccess.optString("msg"));
                                return;
                            }
                        }
                    }
                    // Reached only on success; every error case returns above.
                    BbkAccountManager.this.notifyAccountInfoChanged();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    jsonSuccess = new JSONObject();
                    try {
                        jsonSuccess.put("stat", 13);
                        jsonSuccess.put("msg", "\u83b7\u53d6\u6570\u636e\u51fa\u9519");
                        BbkAccountManager.this.notifyListeners(jsonSuccess.toString());
                    }
                    catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            else {
                try {
                    AccountLogger.debug("BBKAccountManager", "GettokenINFOResponed connStatus failed: " + body);
                    jsonSuccess = new JSONObject();
                    jsonSuccess.put("stat", 13);
                    jsonSuccess.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    BbkAccountManager.this.notifyListeners(jsonSuccess.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Turns the photo reply into message 24 with the avatar URL when stat is 200, else 25 with the
     * server msg, or a fixed text for parse or network errors.
     */
    private class UserPhotoCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            AccountLogger.debug("BBKAccountManager", "GetUserPhotoRespond connStatus...");
            final Message message = BbkAccountManager.this.callbackHandler.obtainMessage();
            if (responseCode == 300) {
                try {
                    final JSONObject jsonObj = new JSONObject(body);
                    AccountLogger.debug("BBKAccountManager", "GetUserPhotoRespond connStatus success");
                    if (jsonObj.getInt("stat") == 200) {
                        message.what = 24;
                        message.obj = jsonObj.getString("avatarURL");
                    }
                    else {
                        message.what = 25;
                        message.obj = jsonObj.getString("msg");
                    }
                }
                catch (JSONException e) {
                    message.what = 25;
                    message.obj = "\u83b7\u53d6\u6570\u636e\u51fa\u9519";
                    AccountLogger.debug("BBKAccountManager", "GetUserPhotoRespond : " + "\u83b7\u53d6\u6570\u636e\u51fa\u9519");
                }
            }
            else {
                message.what = 25;
                message.obj = "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef";
                AccountLogger.debug("BBKAccountManager", "GetUserPhotoRespond : " + "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
            }
            BbkAccountManager.this.callbackHandler.sendMessage(message);
        }
    }
    
    /**
     * Reply to verifyHashedPassword. On a 300 reply it caches the auth token, mirrors it to
     * vivoToken, stores vivotoken and the password in the account, and posts 200 with the raw
     * body.
     */
    private class VerifyPasswordTokenCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            final Message message = BbkAccountManager.this.callbackHandler.obtainMessage();
            AccountLogger.debug("BBKAccountManager", "connStatus=" + responseCode + " VerifyPasswordForTokenResponed");
            if (responseCode == 300) {
                // obj is set before parsing, so a missing field still posts 13 with the raw body.
                message.obj = body;
                try {
                    AccountLogger.debug("BBKAccountManager", "connStatus=" + responseCode + " VerifyPasswordForTokenResponed success");
                    final JSONObject jsonObj = new JSONObject(body);
                    // The writes run in order; if vivotoken is missing, the auth token is already
                    // stored but vivotoken and the password are not.
                    BbkAccountManager.this.setAuthToken("BBKOnLineServiceAuthToken", jsonObj.getString("authtoken"));
                    BbkAccountManager.this.setUserData("vivoToken", jsonObj.getString("authtoken"));
                    BbkAccountManager.this.setUserData(BbkAccountManager.this.vivotokenKey, jsonObj.getString(BbkAccountManager.this.vivotokenKey));
                    // Writes whatever the password field holds when the reply arrives.
                    BbkAccountManager.this.setPassword(BbkAccountManager.this.password);
                    message.what = 200;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 13;
                }
            }
            else if (responseCode == 202) {
                try {
                    AccountLogger.debug("BBKAccountManager", "connStatus=" + responseCode + " VerifyPasswordForTokenResponed failed: " + body);
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("stat", 13);
                    jsonObj.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    message.obj = jsonObj.toString();
                    message.what = 13;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AccountLogger.debug("BBKAccountManager", "message.obj =" + Sanitizer.sanitize(message.obj));
            BbkAccountManager.this.callbackHandler.sendMessage(message);
        }
    }
    
    /**
     * Reply to verifyPassword; same as VerifyPasswordTokenCallback except only the auth token and
     * its vivoToken copy are stored.
     */
    private class VerifyPasswordCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            final Message message = BbkAccountManager.this.callbackHandler.obtainMessage();
            AccountLogger.debug("BBKAccountManager", "VerifyPasswordResponed connStatus=" + responseCode);
            if (responseCode == 300) {
                AccountLogger.debug("BBKAccountManager", "VerifyPasswordResponed connStatus success");
                message.obj = body;
                try {
                    final JSONObject jsonObj = new JSONObject(body);
                    BbkAccountManager.this.setAuthToken("BBKOnLineServiceAuthToken", jsonObj.getString("authtoken"));
                    BbkAccountManager.this.setUserData("vivoToken", jsonObj.getString("authtoken"));
                    message.what = 200;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    message.what = 13;
                }
            }
            else if (responseCode == 202) {
                try {
                    AccountLogger.debug("BBKAccountManager", "VerifyPasswordResponed connStatus failed: " + body);
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("stat", 13);
                    jsonObj.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    message.obj = jsonObj.toString();
                    message.what = 13;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AccountLogger.debug("BBKAccountManager", "message.obj =" + Sanitizer.sanitize(message.obj));
            BbkAccountManager.this.callbackHandler.sendMessage(message);
        }
    }
    
    /**
     * Runs on the worker HandlerThread and maps the worker codes to the request methods, so
     * AccountManager reads and request setup happen off the main thread. Exceptions are logged and
     * swallowed so one failed request does not end the worker; message 6 has no such guard.
     */
    private class TokenCheckHandler extends Handler
    {
        public TokenCheckHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1: {
                    try {
                        BbkAccountManager.this.requestTokenInfo();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    AccountLogger.debug("BBKAccountManager", "MSG_CHECK_PWD_VALID_INFOMSG_CHECK_PWD_VALID_INFO");
                    try {
                        BbkAccountManager.this.verifyPassword(BbkAccountManager.this.password);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: {
                    AccountLogger.debug("BBKAccountManager", "MSG_CHECK_PWD_VALID_INFOMSG_CHECK_PWD_VALID_INFO");
                    try {
                        BbkAccountManager.this.verifyHashedPassword(BbkAccountManager.this.password);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 4: {
                    AccountLogger.debug("BBKAccountManager", "MSG_CHECK_PWD_VALID_INFOMSG_CHECK_PWD_VALID_INFO");
                    try {
                        BbkAccountManager.this.requestRetrievedInfo();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 5: {
                    try {
                        BbkAccountManager.this.requestTokenInfoLegacy();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 6: {
                    AccountLogger.debug("BBKAccountManager", "MSG_GET_USER_PHOTO");
                    BbkAccountManager.this.fetchUserPhoto();
                    break;
                }
            }
        }
    }
    
    /**
     * Handles old-protocol replies from requestTokenInfo and posts 21, 20 or 22 to
     * CallbackHandler, storing profile fields on the way. User data is written only when
     * accountInfoLoaded is false, that is when the request used local account data.
     */
    private class TokenInfoCallback implements ConnectCallback {
        @Override
        public void onResult(final HttpConnect request, final Object tag, final int responseCode, final String body) {
            request.release();
            final Message message = BbkAccountManager.this.callbackHandler.obtainMessage();
            AccountLogger.debug("BBKAccountManager", "GettokenINFOResponed connStatus...");
            if (responseCode == 300) {
                try {
                    AccountLogger.debug("BBKAccountManager", "GettokenINFOResponed connStatus success");
                    final JSONObject jsonObj = new JSONObject(body);
                    // A missing stat leaves 0, which is not 200, so the body counts as an error
                    // unless a uid is present.
                    int stat = 0;
                    try {
                        stat = jsonObj.getInt("stat");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The access-token URL may answer with uid; a non-empty uid means success
                    // whatever stat says.
                    if (BbkAccountManager.this.tokenType.equals(Constants.ACCESS_TOKEN_URL)) {
                        String openid = "";
                        String phoneNum = "";
                        String email = "";
                        try {
                            openid = jsonObj.getString("uid");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (openid == null || openid == "" || TextUtils.isEmpty(openid)) {
                            if (stat == 200) {
                                message.what = 21;
                                message.obj = body;
                                String name = jsonObj.getString("name");
                                email = jsonObj.getString("email");
                                phoneNum = jsonObj.getString("phonenum");
                                BbkAccountManager.this.phoneNum = phoneNum;
                                BbkAccountManager.this.email = email;
                                BbkAccountManager.this.openId = jsonObj.getString("openid");
                                BbkAccountManager.this.sk = jsonObj.getString(BbkAccountManager.this.skKey);
                                if (jsonObj.has("opentoken")) {
                                    BbkAccountManager.this.openToken = jsonObj.getString("opentoken");
                                }
                                // Values from the service path are not written back into the local
                                // account.
                                if (!BbkAccountManager.this.accountInfoLoaded) {
                                    BbkAccountManager.this.setUserData("email", email);
                                    BbkAccountManager.this.setUserData("phonenum", phoneNum);
                                    BbkAccountManager.this.setUserData("openid", BbkAccountManager.this.openId);
                                    BbkAccountManager.this.setUserData(BbkAccountManager.this.skKey, BbkAccountManager.this.sk);
                                }
                                // Empty name falls back to phonenum, then email. Example: name
                                // empty and phonenum "123" give displayName "123".
                                if (name == null || name.equals("")) {
                                    name = ((phoneNum == null || phoneNum.equals("")) ? email : phoneNum);
                                }
                                BbkAccountManager.this.displayName = name;
                                if (!BbkAccountManager.this.accountInfoLoaded) {
                                    BbkAccountManager.this.setUserData("name", name);
                                }
                            }
                            else if (stat == 441 || stat == 20002) {
                                message.what = 20;
                                message.obj = body;
                            }
                            else {
                                // Other stats post only the server msg text as 22.
                                message.obj = jsonObj.getString("msg");
                                message.what = 22;
                            }
                        }
                        else {
                            message.what = 21;
                            message.obj = body;
                            final String name = jsonObj.getString("name");
                            email = jsonObj.getString("email");
                            phoneNum = jsonObj.getString("phonenum");
                            BbkAccountManager.this.phoneNum = phoneNum;
                            BbkAccountManager.this.email = email;
                            BbkAccountManager.this.openId = openid;
                            BbkAccountManager.this.sk = jsonObj.getString(BbkAccountManager.this.skKey);
                            if (jsonObj.has("opentoken")) {
                                BbkAccountManager.this.openToken = jsonObj.getString("opentoken");
                            }
                            if (!BbkAccountManager.this.accountInfoLoaded) {
                                BbkAccountManager.this.setUserData("email", email);
                                BbkAccountManager.this.setUserData("phonenum", phoneNum);
                                BbkAccountManager.this.setUserData("openid", BbkAccountManager.this.openId);
                                BbkAccountManager.this.setUserData(BbkAccountManager.this.skKey, BbkAccountManager.this.sk);
                            }
                            String displayName = "";
                            if (name == null || name.equals("")) {
                                displayName = ((phoneNum == null || phoneNum.equals("")) ? email : phoneNum);
                            }
                            else {
                                displayName = name;
                            }
                            BbkAccountManager.this.displayName = displayName;
                            if (!BbkAccountManager.this.accountInfoLoaded) {
                                BbkAccountManager.this.setUserData("name", displayName);
                            }
                        }
                    }
                    else if (stat == 200) {
                        message.what = 21;
                        message.obj = body;
                        final String name = jsonObj.getString("name");
                        final String email = jsonObj.getString("email");
                        final String phoneNum = jsonObj.getString("phonenum");
                        BbkAccountManager.this.phoneNum = phoneNum;
                        BbkAccountManager.this.email = email;
                        BbkAccountManager.this.sk = jsonObj.getString(BbkAccountManager.this.skKey);
                        if (jsonObj.has("opentoken")) {
                            BbkAccountManager.this.openToken = jsonObj.getString("opentoken");
                        }
                        if (!BbkAccountManager.this.accountInfoLoaded) {
                            BbkAccountManager.this.setUserData("email", email);
                            BbkAccountManager.this.setUserData("phonenum", phoneNum);
                            BbkAccountManager.this.setUserData(BbkAccountManager.this.skKey, BbkAccountManager.this.sk);
                        }
                        String displayName = "";
                        if (name == null || name.equals("")) {
                            displayName = ((phoneNum == null || phoneNum.equals("")) ? email : phoneNum);
                        }
                        else {
                            displayName = name;
                        }
                        BbkAccountManager.this.displayName = displayName;
                        if (!BbkAccountManager.this.accountInfoLoaded) {
                            BbkAccountManager.this.setUserData("name", displayName);
                        }
                    }
                    else if (stat == 441 || stat == 20002) {
                        // 441 and 20002 mean a rejected token and trigger the verify path in
                        // CallbackHandler.
                        message.what = 20;
                        message.obj = body;
                    }
                    else {
                        message.obj = jsonObj.getString("msg");
                        message.what = 22;
                    }
                }
                catch (JSONException e) {
                    // A missing field in a 200 reply also ends here and posts 22 with a stat 13
                    // JSON.
                    e.printStackTrace();
                    final JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("stat", 13);
                        jsonObj.put("msg", "\u83b7\u53d6\u6570\u636e\u51fa\u9519");
                        message.obj = jsonObj.toString();
                        message.what = 22;
                    }
                    catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            else if (responseCode == 202) {
                // 202 posts 13; other non-300 statuses leave what at 0 and no listener hears of
                // them.
                try {
                    AccountLogger.debug("BBKAccountManager", "GettokenINFOResponed connStatus failed: " + body);
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("stat", 13);
                    jsonObj.put("msg", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef");
                    message.obj = jsonObj.toString();
                    message.what = 13;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            AccountLogger.debug("BBKAccountManager", "message.obj =" + Sanitizer.sanitize(message.obj));
            BbkAccountManager.this.callbackHandler.sendMessage(message);
        }
    }
}
