/*
 * Singleton that tracks whether an account is logged in and caches the openId and openToken
 * obtained for it. init must run before the other methods, since they use the account manager and
 * token updater it creates. login either refreshes the token at once or opens the login page and
 * registers accountListener. That listener refreshes or clears the token when account presence
 * stops matching the cache. Refresh results go to the stored loginCallback, which is dropped after
 * a success or a non-login error.
 */
package com.vivo.unionpay.login.manager;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.account.client.AccountsCallback;
import com.account.client.BbkAccountManager;
import com.vivo.unionpay.util.Log2;
import com.vivo.unionpay.login.callback.LoginCallback;
import com.vivo.unionpay.login.callback.TokenRefreshCallback;
import com.vivo.unionpay.login.model.TokenInfo;

public class AccountManager2 {

    private final static String TAG = "SdkAccountManager";
    private static AccountManager2 instance;
    private BbkAccountManager accountManager;
    private LoginCallback loginCallback;
    private Context appContext;
    private TokenUpdater tokenUpdater;
    private TokenInfo tokenInfo;
    private String appId;
    private String packageName;


    /**
     * Lazily creates the single instance; synchronized so concurrent first calls still produce
     * only one.
     */
    public static synchronized AccountManager2 getInstance() {
        if (instance == null) {
            instance = new AccountManager2();
        }
        return instance;
    }

    public void openLoginPage(Activity activity) {
        // Does nothing without a pending callback; onFinish fires as soon as the addAccount call
        // returns.
        if (loginCallback != null) {
            final String prefix = "VivoUnionSdk_Game_";
            accountManager.addAccount(packageName, prefix + packageName, "2", activity);
            loginCallback.onFinish();
        }

    }

    private AccountManager2() {
    }


    private AccountsCallback accountListener = new AccountsCallback() {
        @Override
        public void onAccounts(Account[] accounts) {
            final boolean loginState = accountManager.hasAccount();
            // Acts only when the cache disagrees with the account, e.g. account present and token
            // already cached means no change. The listener then stays registered until a mismatch
            // occurs.
            if (hasTokenInfo() == loginState) return;
            Log2.debug(TAG, "account state changed | isLogin = " + loginState);
            if (!loginState) {
                tokenInfo = null;
            } else {
                refreshToken();
            }
            //无论用户登录还是登录过期都需要移除监听
            accountManager.removeAccountsUpdateListener(this);
        }
    };

    public void login(Activity activity, LoginCallback callback) {
        Log2.debug(TAG, "sdk account login; isLogin=" + accountManager.hasAccount());
        // Replaces any earlier callback, so only the latest caller receives the refresh result.
        loginCallback = callback;
        if (accountManager.hasAccount()) {
            //已登录 刷新openToken
            refreshToken();
        } else {
            // Clearing the cache ensures that an account appearing later mismatches hasTokenInfo
            // and triggers a refresh in accountListener.
            tokenInfo = null;
            //增加登录状态监听
            accountManager.addAccountsUpdateListener(accountListener);
            openLoginPage(activity);
        }
    }

    public void init(Context context, String appId) {
        // A second call is ignored once initialized; a null context or empty appId leaves the
        // manager uninitialized.
        if (accountManager != null) return;
        if (context == null || TextUtils.isEmpty(appId)) return;
        appContext = context.getApplicationContext();
        accountManager = BbkAccountManager.getInstance(appContext);
        this.appId = appId;
        packageName = context.getPackageName();
        tokenUpdater = new TokenUpdater();
    }


    /**
     * Replaces the cached token without touching or notifying loginCallback.
     */
    public void saveTokenInfo(String openId, String openToken) {
        tokenInfo = new TokenInfo();
        tokenInfo.setOpenId(openId);
        tokenInfo.setOpenToken(openToken);
    }

    public void clearCallback() {
        loginCallback = null;
    }

    /**
     * Returns "" rather than null when nothing is cached.
     */
    public String getOpenToken() {
        if (tokenInfo != null) {
            return tokenInfo.getOpenToken();
        }
        return "";
    }

    public String getUserId() {
        if (tokenInfo != null) {
            return tokenInfo.getOpenId();
        }
        return "";
    }

    public boolean hasTokenInfo() {
        return tokenInfo != null;
    }

    /**
     * Asks the account manager live, whereas hasTokenInfo only reflects the cache.
     */
    public boolean isLoggedIn() {
        return accountManager.hasAccount();
    }


    //获取登录token
    public void refreshToken() {
        tokenUpdater.refreshOpenToken(accountManager, appId, new TokenRefreshCallback() {
            @Override
            public void onFailed(int errorCode, String msg) {
                Log2.debug(TAG, "code = " + errorCode + ", msg = " + msg);
                if (loginCallback != null) {
                    // Code 2 comes from reply stat 441; the callback is kept after
                    // onLoginResult(false). Codes 0 and 3 report error 102 and drop the callback,
                    // so later results go unreported.
                    if (errorCode == 2) {
                        //登录失效
                        loginCallback.onLoginResult(false);
                    } else {
                        loginCallback.onError(102);
                        loginCallback = null;
                    }
                }
            }

            @Override
            public void onSuccess(String openId, String openToken) {
                // The token is cached even when no callback is waiting.
                tokenInfo = new TokenInfo();
                tokenInfo.setOpenId(openId);
                tokenInfo.setOpenToken(openToken);
                if (loginCallback != null) {
                    loginCallback.onSuccess(openId, openToken);
                    loginCallback = null;
                }
            }
        }
        );
    }
}
