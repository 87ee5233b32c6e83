/*
 * Tests AccountManager2 login against a local account server and an account-app service bound by
 * component name, under Robolectric. setUp nulls the three singletons, binds the service, installs
 * the account app at version 24 and inits the manager with APP_ID. Accounts are added through the
 * shadow AccountManager; every LoginCallback event is recorded as a string, and await pops them
 * oldest first. expectedSuccess rebuilds the open id and token from the same helpers the server
 * and service use, so a success line can be compared whole.
 */
package com.vivo.unionpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.account.client.AccountSdk;
import com.account.client.BbkAccountManager;
import com.vivo.unionpay.login.callback.LoginCallback;
import com.vivo.unionpay.login.callback.TokenRefreshCallback;
import com.vivo.unionpay.login.manager.AccountManager2;
import com.vivo.unionpay.login.manager.TokenUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AccountAppService;
import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    private static final String APP_ID = "105566";
    /**
     * Copy-on-write because callbacks may arrive on other threads while await reads and removes.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final LoginCallback callback = new LoginCallback() {
        public void onLoginResult(boolean success) { events.add("result:" + success); }
        public void onSuccess(String openId, String openToken) { events.add("success:" + openId + ":" + openToken); }
        public void onError(int code) { events.add("error:" + code); }
        public void onFinish() { events.add("finish"); }
    };
    private Application app;
    private Activity activity;
    private AccountManager2 manager;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        // 200 is the normal answer; a null lastFields means no request reached the server, which
        // several tests assert.
        AccountServer.answerStat = 200;
        AccountServer.lastFields = null;
        for (Class<?> c : new Class<?>[]{AccountManager2.class, BbkAccountManager.class, AccountSdk.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.bbk.account", "com.bbk.account.AccountInfoRemoteService"), new AccountAppService(app));
        // Version 24 logs in; installing 23 later replaces this package info and makes login
        // refuse.
        installAccountApp(24);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = AccountManager2.getInstance();
        manager.init(activity, APP_ID);
    }

    private void installAccountApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.bbk.account";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The account type must be "BBKOnLineService" for the manager to see the account.
     */
    private String addAccount(String name) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "BBKOnLineService"));
        return name;
    }

    private String expectedSuccess(String name) {
        String openId = AccountAppService.openIdOf(name);
        return "success:" + AccountServer.partnerOpenidOf(APP_ID, openId) + ":"
                + AccountServer.openTokenOf(APP_ID, openId, AccountAppService.tokenOf(name, app.getPackageName()));
    }

    /**
     * Waits up to 500 rounds of 20 ms for any event, idles once more, and removes the oldest; null
     * when nothing came, which tests use to prove no further callback fired.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return events.isEmpty() ? null : events.remove(0);
    }

    @Test
    public void loginWithAccountGetsOpenTokenFromAccountAppAndServer() throws Exception {
        String name = addAccount("13800001111");
        // An account on the device is enough for isLoggedIn, even before login runs.
        assertTrue(manager.isLoggedIn());
        manager.login(activity, callback);
        assertEquals(expectedSuccess(name), await());
        assertTrue(manager.hasTokenInfo());
        assertEquals(AccountServer.openTokenOf(APP_ID, AccountAppService.openIdOf(name),
                AccountAppService.tokenOf(name, app.getPackageName())), manager.getOpenToken());
        // The token request names the app id, sends isAuthToken "0", and tags its source as the
        // package name plus "_game".
        assertEquals(APP_ID, AccountServer.lastFields.get("appId"));
        assertEquals("0", AccountServer.lastFields.get("isAuthToken"));
        assertEquals(app.getPackageName() + "_game", AccountServer.lastFields.get("from"));
    }

    @Test
    public void serverAnswersOtherThan200ReachTheGameAsLoginResultOrError() throws Exception {
        addAccount("13800002222");
        // Status 441 reaches the game as onLoginResult(false); status 500 becomes error 102 and
        // leaves no token info.
        AccountServer.answerStat = 441;
        manager.login(activity, callback);
        assertEquals("result:false", await());
        AccountServer.answerStat = 500;
        manager.login(activity, callback);
        assertEquals("error:102", await());
        assertFalse(manager.hasTokenInfo());
    }

    @Test
    public void accountAppBelowVersion24AnswersVersionUnsupportedWithoutRequest() throws Exception {
        installAccountApp(23);
        addAccount("13800003333");
        final List<String> raw = new CopyOnWriteArrayList<String>();
        // The raw listener sees the account app's JSON answer with stat -4, while lastFields stays
        // null because no server request is made.
        BbkAccountManager.getInstance(app).addLoginListener(raw::add);
        manager.login(activity, callback);
        assertEquals("error:102", await());
        assertTrue(raw.get(0), raw.get(0).contains("\"stat\":-4") && raw.get(0).contains("版本不支持"));
        assertNull(AccountServer.lastFields);
    }

    @Test
    public void loginWithoutAccountOpensLoginPageThenRefreshesOnceWhenAccountAppears() throws Exception {
        // Without an account, login ends with finish and an add-account request whose options name
        // this package and login page "2".
        manager.login(activity, callback);
        assertEquals("finish", await());
        Bundle options = shadowOf(AccountManager.get(app)).getNextAddAccountOptions();
        assertEquals(app.getPackageName(), options.getString("loginpkgName"));
        assertEquals("VivoUnionSdk_Game_" + app.getPackageName(), options.getString("fromDetail"));
        assertEquals("2", options.getString("loginJumpPage"));
        assertNull(AccountServer.lastFields);

        // The first account added afterwards completes the pending login; a second account
        // triggers no callback and no request, so the refresh runs only once.
        String name = addAccount("13800004444");
        assertEquals(expectedSuccess(name), await());
        AccountServer.lastFields = null;
        addAccount("13800005555");
        assertNull(await());
        assertNull(AccountServer.lastFields);
    }

    @Test
    public void tokenUpdaterWithoutAccountFailsWithCode0AndSendsNothing() {
        final List<String> failures = new CopyOnWriteArrayList<String>();
        // With no account, the failure is reported during the call, so no await is needed: code 0
        // with an empty message, and nothing is sent.
        new TokenUpdater().refreshOpenToken(BbkAccountManager.getInstance(app), APP_ID, new TokenRefreshCallback() {
            public void onSuccess(String openId, String openToken) { failures.add("success"); }
            public void onFailed(int code, String msg) { failures.add(code + ":" + msg); }
        });
        assertEquals("[0:]", failures.toString());
        assertFalse(manager.isLoggedIn());
        assertNull(AccountServer.lastFields);
    }
}
