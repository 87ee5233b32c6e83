/*
 * Robolectric tests of BbkAccountManager against the shadowed system AccountManager. They cover
 * reading name, uuid, openid and token from a BBKOnLineService account, and delivering account
 * changes to listeners until they are removed. They also check that the account app's verify page
 * starts only when it resolves. Every test gets a fresh manager, built after AccountServer is
 * started.
 */
package com.account.client;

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
import android.content.Intent;

import com.vivo.md5.Wave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AccountAppService;
import stubs.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class BbkAccountManagerTest {
    private Application app;
    private AccountManager systemAccounts;
    private BbkAccountManager manager;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        // The singleton would otherwise survive from the previous test, still tied to that test's
        // application, accounts and listeners.
        Field f = BbkAccountManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        systemAccounts = AccountManager.get(app);
        manager = BbkAccountManager.getInstance(app);
    }

    @Test
    public void accountCallsReadTheSystemAccount() throws Exception {
        // With no BBKOnLineService account, hasAccount is false and getOpenId returns null, not an
        // empty string.
        assertFalse(manager.hasAccount());
        assertNull(manager.getOpenId());
        Account account = new Account("user@vivo.com", "BBKOnLineService");
        shadowOf(systemAccounts).addAccount(account);
        assertTrue(manager.hasAccount());
        assertEquals("user@vivo.com", manager.getUserName());
        // Before any "uuid" user data exists, getUuid falls back to the account name.
        assertEquals("user@vivo.com", manager.getUuid());
        systemAccounts.setUserData(account, "uuid", "u-1");
        systemAccounts.setUserData(account, "openid", "o-1");
        systemAccounts.setUserData(account, "vivoToken", "vt-1");
        assertEquals("u-1", manager.getUuid());
        assertEquals("o-1", manager.getOpenId());
        // The asserts fix the token rule. The first getAuthToken returns vivoToken and leaves it
        // in the BBKOnLineServiceAuthToken slot. Once that slot holds at-2, the slot wins over
        // vivoToken.
        assertEquals("vt-1", manager.getAuthToken());
        assertEquals("vt-1", systemAccounts.peekAuthToken(account, "BBKOnLineServiceAuthToken"));
        systemAccounts.setAuthToken(account, "BBKOnLineServiceAuthToken", "at-2");
        assertEquals("at-2", manager.getAuthToken());
        // getSignedUserInfo must equal the URL-decoded result of Wave.b over the package name and
        // then the account name.
        ArrayList<String> signed = new ArrayList<String>(Arrays.asList(app.getPackageName(), "user@vivo.com"));
        assertEquals(URLDecoder.decode(Wave.b(app, signed), "utf-8"), manager.getSignedUserInfo());
    }

    @Test
    public void accountsUpdateListenersHearChangesUntilRemoved() {
        final List<Integer> counts = new ArrayList<Integer>();
        AccountsCallback listener = accounts -> counts.add(accounts.length);
        manager.addAccountsUpdateListener(listener);
        manager.addAccountsUpdateListener(listener);
        shadowOf(systemAccounts).addAccount(new Account("a", "BBKOnLineService"));
        manager.removeAccountsUpdateListener(listener);
        shadowOf(systemAccounts).addAccount(new Account("b", "BBKOnLineService"));
        // In [0, 0, 1], each of the two registrations reports the current zero accounts. Account
        // "a" is heard once despite the double add, and a single remove stops account "b" from
        // being heard.
        assertEquals(Arrays.asList(0, 0, 1), counts);
    }

    @Test
    public void startVerifyActivityStartsAccountAppVerifyPageOnlyWhenItResolves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName verify = new ComponentName("com.bbk.account", "com.bbk.account.activity.AccountVerifyActivity");
        shadowOf(app).setComponentNameAndServiceForBindService(verify, new AccountAppService(app));
        manager.startVerifyActivity(1, "com.bbk.account", activity, "tips");
        // While the verify activity does not resolve, the call starts nothing and binds no
        // service.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Registering the component makes it resolve. The second call starts it with from
        // "tokeninvalid" and fromcontext set to the activity's toString, and binds one connection,
        // which reaches AccountAppService through the mapping above.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(verify);
        manager.startVerifyActivity(1, "com.bbk.account", activity, "tips");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(verify, started.getComponent());
        assertEquals("tokeninvalid", started.getStringExtra("from"));
        assertEquals(activity.toString(), started.getStringExtra("fromcontext"));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
