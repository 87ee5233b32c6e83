/*
 * Drives the client SDK under Robolectric against the local PayAppService, AccountAppService,
 * AccountServer and ReportServer, and checks what crosses each boundary: commands and jumps the
 * pay app records, callbacks it answers, dialogs shown and report POSTs. setUp clears the client
 * singletons by reflection and starts the servers, so every test begins with a fresh client bound
 * to a new PayAppService. The helpers install the pay app package, advance the main looper, hand
 * started activity intents to PayAppService and read back the commands it recorded. Each test
 * follows one flow: init and binding, pay, login, the install prompt, install status, and event
 * reports.
 */
package com.vivo.unionpay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.account.client.AccountSdk;
import com.account.client.BbkAccountManager;
import com.vivo.unionpay.login.manager.AccountManager2;
import com.vivo.unionpay.sdk.open.PayOrder;
import com.vivo.unionpay.sdk.open.RoleInfo;
import com.vivo.unionpay.sdk.open.UnionPayApi;
import com.vivo.unionpay.sdk.track.TrackUtils;
import com.vivo.unionpay.utils.DeviceIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AccountAppService;
import stubs.AccountServer;
import stubs.PayAppService;
import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UnionPayClientTest {
    /**
     * The game's app id, passed to init and put in every order; the login test also derives its
     * expected partnerOpenid and openToken from it.
     */
    private static final String APP_ID = "105566";
    /**
     * Pay statuses from the listener passed as statuses::add; a CopyOnWriteArrayList lets another
     * thread add while the test iterates it without a ConcurrentModificationException.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    /**
     * Strings of the form status:msg:sign from the login listener; the login test expects a later
     * pay result as the second entry of this same list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Application app;
    private PayAppService payApp;
    /**
     * The default locale from before setUp, restored in tearDown because the tests switch it to US
     * and to Indonesian.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // Each listed class keeps its singleton in a static field named instance; setting it to
        // null makes the next getInstance build a new one, so a binding, callback or pending pay
        // from an earlier test cannot carry over. A class without that field fails setUp with
        // NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{UnionManager.class, CommandClient.class, AccountManager2.class, BbkAccountManager.class, AccountSdk.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        locale = Locale.getDefault();
        // US makes the English dialog texts checked in the prompt test independent of the host's
        // locale.
        Locale.setDefault(Locale.US);
        ReportServer.start();
        // The report list is static and outlives a test, so it is emptied here; awaitReport's
        // check of exactly one POST per event id relies on that.
        ReportServer.reports.clear();
        AccountServer.start();
        // answerStat is static, so a value left by another test is reset to 200, the only stat for
        // which AccountServer sends partnerOpenid and openToken.
        AccountServer.answerStat = 200;
        app = RuntimeEnvironment.getApplication();
        payApp = new PayAppService();
        // From here on, any bind with PayAppService.bindIntent() connects to this test's payApp,
        // whose recorded commands and callback the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PayAppService.bindIntent(), PayAppService.SERVICE, payApp);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Registers the pay app package with the shadow package manager, with flags going into
     * ApplicationInfo.flags, so FLAG_SYSTEM marks it a system app. Tests that never call this run
     * with the pay app absent.
     */
    private void installPayApp(int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = PayAppService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PayAppService.PACKAGE;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Robolectric's main looper runs posted and delayed tasks only when the test advances it; this
     * moves its clock 300 ms ahead and runs everything due by then, so work posted with a longer
     * delay stays pending.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * init runs before the activity is built and set up, so the client is in place when the
     * activity's lifecycle starts; the result is a resumed activity to pay or log in with.
     */
    private Activity initAndResume() {
        UnionManager.getInstance().init(app, APP_ID);
        idle();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    // hands the activities the client started to the pay app stand-in, as the system would
    private void deliverStarted() throws Exception {
        // The first idle lets the client start its activities. Each started intent then goes to
        // payApp.receive, which keeps the requestId of a market intent, records pay jumps and
        // ignores the rest. The last idle runs whatever the answers it sent back posted on the
        // main looper.
        idle();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            payApp.receive(i);
        }
        idle();
    }

    /**
     * Collects, in arrival order, the value of key in each recorded command with this id.
     * optString gives "" for an absent key, so sent(id, "") yields one "" per command and its size
     * counts them.
     */
    private List<String> sent(int commandId, String key) {
        List<String> values = new ArrayList<>();
        for (PayAppService.Received r : payApp.commands) {
            if (r.id == commandId) {
                values.add(r.params.optString(key));
            }
        }
        return values;
    }

    /**
     * Builds a fixed order: price 1.99, role r-9 in area s1, sign sig with MD5. The pay test
     * checks that partnerOrderId, appId, productPrice and roleId reach the jump params.
     */
    private static PayOrder order(String orderId) {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r-9");
        role.setServiceAreaId("s1");
        return new PayOrder.PayOrderBuilder().setAppId(APP_ID).setPartnerOrderId(orderId).setProductName("Gems")
                .setProductPrice("1.99").setSign("sig").setSignType("MD5").setRoleInfo(role).build();
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, for a report with this eventId. Once one shows
     * up, it waits another 100 ms and counts every report with that id, so a second POST arriving
     * shortly after fails with "one POST for". It returns the first match and throws
     * AssertionError when none arrives in time.
     */
    private static Map<String, String> awaitReport(String eventId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Map<String, String> r : ReportServer.reports) {
                if (eventId.equals(r.get("eventId"))) {
                    Thread.sleep(100);
                    int count = 0;
                    for (Map<String, String> s : ReportServer.reports) {
                        count += eventId.equals(s.get("eventId")) ? 1 : 0;
                    }
                    assertEquals("one POST for " + eventId, 1, count);
                    return r;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no report " + eventId);
    }

    /**
     * Fails unless the latest alert dialog exists and is showing, then returns it for text and
     * button checks.
     */
    private AlertDialog prompt() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("install prompt", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void initChecksThenBindsPayAppSendsInitAndActivityStatesAndReinitsOnInstall() throws Exception {
        UnionManager manager = UnionManager.getInstance();
        // A null context and an empty appId must each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> manager.init(null, APP_ID));
        assertThrows(IllegalArgumentException.class, () -> manager.init(app, ""));
        // An exception thrown on another thread would not fail the test, so it is caught into this
        // array and asserted after join; init off the main thread must throw
        // IllegalArgumentException too.
        Throwable[] offMain = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                manager.init(app, APP_ID);
            } catch (Throwable t) {
                offMain[0] = t;
            }
        });
        thread.start();
        thread.join();
        assertTrue(offMain[0] instanceof IllegalArgumentException);

        // The process list holds only a :push process with this pid, so the current process is not
        // the one named after the package.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(other));
        // In that process the test expects init to do nothing: the empty appId that threw above
        // passes without an exception, no callback is registered and no activity starts.
        manager.init(app, "");
        idle();
        assertNull(payApp.callback);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Naming the process after the package makes the following init run as it would in the
        // main process.
        other.processName = app.getPackageName();

        // The controller is built before init, but the activity is only created by setup below,
        // after init.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class);
        manager.init(app, APP_ID);
        // Checked before any idle: init starts the pay app's UnionActivity itself. Binding,
        // callback registration and one 20001 command follow once the looper runs.
        assertEquals(new ComponentName(PayAppService.PACKAGE, "com.vivo.unionpay.ui.UnionActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
        idle();
        assertEquals(app.getPackageName(), payApp.callbackPackage);
        assertNotNull(payApp.clientBinder);
        assertEquals(1, sent(20001, "").size());

        // setup and then pause, stop and destroy of one activity must yield exactly four 20003
        // commands, with state 1 to 4 in that order.
        game.setup();
        game.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("1", "2", "3", "4"), sent(20003, "state"));

        // Four broadcasts (two adds of the pay package, an add of another package and a removal)
        // must raise the 20001 count only from 1 to 2.
        Uri pay = Uri.parse("package:" + PayAppService.PACKAGE);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pay));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pay));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pay));
        idle();
        assertEquals(2, sent(20001, "").size());
    }

    @Test
    public void payJumpsToPayAppAndItsStatusAndResultReachTheGame() throws Exception {
        // The pay app is installed without FLAG_SYSTEM, so pay jumps to it with no install prompt.
        installPayApp(0);
        Activity activity = initAndResume();

        // PayAppService answers each jump with 10003 and 10002 based on its outcome, which is
        // CANCELLED by default, so status 1 reaches statuses.
        UnionPayApi.pay(activity, order("o-1"), statuses::add);
        deliverStarted();
        // A jump's id is the intent's type extra: the three-argument pay sends 2 and no payType.
        PayAppService.Received jump = payApp.jumps.get(0);
        assertEquals(2, jump.id);
        assertEquals("o-1", jump.params.getString("partnerOrderId"));
        assertEquals(APP_ID, jump.params.getString("appId"));
        assertEquals("1.99", jump.params.getString("productPrice"));
        assertEquals("r-9", jump.params.getString("roleId"));
        assertFalse(jump.params.has("payType"));
        assertEquals(Collections.singletonList(1), statuses);
        assertEquals("3", awaitReport("00004|036").get("status"));

        payApp.setOutcome(PayAppService.Outcome.PAID);
        // With the extra argument 1, the jump carries type 1 and payType paySmsFront; outcome PAID
        // makes the status 0, giving [1, 0].
        UnionPayApi.pay(activity, order("o-2"), statuses::add, 1);
        deliverStarted();
        assertEquals(1, payApp.jumps.get(1).id);
        assertEquals("paySmsFront", payApp.jumps.get(1).params.getString("payType"));
        assertEquals(Arrays.asList(1, 0), statuses);

        // A null order or null activity must start no jump and report no status. A 10004 sent
        // unasked and a 10003 whose payload is not JSON must change nothing, and neither may throw
        // into the test.
        UnionPayApi.pay(activity, null, statuses::add);
        UnionPayApi.pay(null, order("o-3"), statuses::add);
        payApp.callback.onCommand(10004, "{\"status\":0}");
        payApp.callback.onCommand(10003, "not json");
        deliverStarted();
        assertEquals(2, payApp.jumps.size());
        assertEquals(Arrays.asList(1, 0), statuses);
    }

    @Test
    public void loginThroughPayAppAndSystemAccountThenPayResultReachTheGameListener() throws Exception {
        installPayApp(0);
        // Installs the account app package at versionCode 24 and binds its
        // AccountInfoRemoteService to AccountAppService.
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.bbk.account";
        accountApp.versionCode = 24;
        shadowOf(app.getPackageManager()).installPackage(accountApp);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.bbk.account", "com.bbk.account.AccountInfoRemoteService"), new AccountAppService(app));
        String name = "13800007777";
        // AccountAppService.registerCallback answers with the first BBKOnLineService account, so
        // this name decides the openid and token.
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "BBKOnLineService"));
        Activity activity = initAndResume();

        // Set before login so the progress dialog's text comes out in Indonesian.
        Locale.setDefault(new Locale("in", "ID"));
        UnionManager.getInstance().login(activity, (status, msg, sign) -> results.add(status + ":" + msg + ":" + sign));
        // Checked at once: login sends 20002 with the appId synchronously, and PayAppService
        // answers it with 10001.
        assertEquals(Collections.singletonList(APP_ID), sent(20002, "appId"));
        // The open token comes over HTTP from AccountServer off the main thread, so the loop
        // alternates idle with 20 ms sleeps, up to 500 times, until the first result arrives.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Expected result: status 100, then partnerOpenid (the MD5 of APP_ID:openid, chars 8 to
        // 24), then openToken (the MD5 of that partnerOpenid and the account app's token for this
        // package). AccountServer issues these only when the request's s signature matches, so a
        // match shows the client signed the request and sent appId, openid and token.
        String openId = AccountAppService.openIdOf(name);
        assertEquals("100:" + AccountServer.partnerOpenidOf(APP_ID, openId) + ":"
                + AccountServer.openTokenOf(APP_ID, openId, AccountAppService.tokenOf(name, app.getPackageName())), results.get(0));
        assertEquals("Sedang memproses. Harap tunggu…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // After login, the pay result also reaches the login listener as
        // returnCode:outTradeNo:channelOrderNo; outcome PAID gives 100, the order id o-7 and a
        // channelOrderNo starting with vp.
        payApp.setOutcome(PayAppService.Outcome.PAID);
        UnionPayApi.pay(activity, order("o-7"), statuses::add);
        deliverStarted();
        assertTrue(results.get(1), results.get(1).startsWith("100:o-7:vp"));
    }

    @Test
    public void withoutPayAppPayShowsInstallPromptInDeviceLanguageAndInstallResumesPay() throws Exception {
        // There is no installPayApp here, so pay shows the install prompt instead of jumping.
        Activity activity = initAndResume();
        UnionPayApi.pay(activity, order("o-1"), statuses::add);
        idle();
        AlertDialog dialog = prompt();
        assertEquals("Installation", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("You have not installed"));
        assertEquals("Install", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Cancelling the prompt ends this pay with status 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singletonList(1), statuses);

        Locale.setDefault(new Locale("in", "ID"));
        UnionPayApi.pay(activity, order("o-2"), statuses::add);
        idle();
        dialog = prompt();
        assertEquals("Pasang", shadowOf(dialog).getTitle().toString());
        assertEquals("Batal", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Install starts the market intent; receive keeps its requestId, 1, and no jump is made
        // yet.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        deliverStarted();
        assertEquals(1, payApp.installRequestId);
        assertTrue(payApp.jumps.isEmpty());

        installPayApp(0);
        // installFinished(true) sends 10005 with requestId 1 and success true, after which the
        // client resumes the pending o-2 pay. The CANCELLED outcome gives it status 1, hence [1,
        // 1].
        payApp.installFinished(true);
        deliverStarted();
        assertEquals("o-2", payApp.jumps.get(0).params.getString("partnerOrderId"));
        assertEquals(Arrays.asList(1, 1), statuses);
    }

    @Test
    public void installStatusAndPackageFlagsDecideWhatFollows() throws Exception {
        // The pay app is installed as a system app, yet with setPackageFlags(true, false) the test
        // expects pay to show the install prompt with no visible cancel button.
        installPayApp(ApplicationInfo.FLAG_SYSTEM);
        Activity activity = initAndResume();
        UnionManager.getInstance().setPackageFlags(true, false);
        UnionPayApi.pay(activity, order("o-1"), statuses::add);
        idle();
        AlertDialog first = prompt();
        assertNull(dialogButtonText(first, AlertDialog.BUTTON_NEGATIVE));
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        deliverStarted();
        // A failed install must bring up a new prompt rather than the old one, and installing
        // again gives requestId 2.
        payApp.installFinished(false);
        idle();
        AlertDialog again = prompt();
        assertNotSame(first, again);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        deliverStarted();
        assertEquals(2, payApp.installRequestId);

        // A success for the stale requestId 1, then a failure for request 2 under
        // setPackageFlags(false, true), must resume nothing: no jump is made, and o-1 ends with
        // the single status 1.
        payApp.callback.onCommand(10005, "{\"requestId\":1,\"success\":true}");
        UnionManager.getInstance().setPackageFlags(false, true);
        payApp.installFinished(false);
        deliverStarted();
        assertTrue(payApp.jumps.isEmpty());
        assertEquals(Collections.singletonList(1), statuses);

        // A fresh pay under these flags jumps straight to the pay app.
        UnionPayApi.pay(activity, order("o-2"), statuses::add);
        deliverStarted();
        assertEquals(1, payApp.jumps.size());
    }

    /**
     * A button that was never set can exist as a hidden view, so both a null button and one that
     * is not VISIBLE count as absent.
     */
    private static String dialogButtonText(AlertDialog dialog, int which) {
        android.widget.Button button = dialog.getButton(which);
        return button == null || button.getVisibility() != android.view.View.VISIBLE ? null : button.getText().toString();
    }

    @Test
    public void eventReportsPostOnceWithCommonFields() throws Exception {
        // reportEvent posts once, and every report carries the common fields checked below: model,
        // package, the DeviceIdentity uuid, a userid key and a non-null nt.
        UnionPayApi.reportEvent(app, "00009|036");
        Map<String, String> report = awaitReport("00009|036");
        assertEquals("36", report.get("appId"));
        assertEquals(Build.MODEL, report.get("model"));
        assertEquals(app.getPackageName(), report.get("package"));
        assertEquals(DeviceIdentity.getInstance(app).getUuid(), report.get("uuid"));
        assertTrue(report.containsKey("userid"));
        assertNotNull(report.get("nt"));

        // The status codes map to report status as 100 to 1, 101 to 3 and 102 to 2, and trackType
        // maps true to type 1 and false to type 2; each event id must arrive in exactly one POST.
        TrackUtils.trackStatus(app, "st-100", 100);
        TrackUtils.trackStatus(app, "st-101", 101);
        TrackUtils.trackStatus(app, "st-102", 102);
        TrackUtils.trackType(app, "ty-1", true);
        TrackUtils.trackType(app, "ty-2", false);
        assertEquals("1", awaitReport("st-100").get("status"));
        assertEquals("3", awaitReport("st-101").get("status"));
        assertEquals("2", awaitReport("st-102").get("status"));
        assertEquals("1", awaitReport("ty-1").get("type"));
        assertEquals("2", awaitReport("ty-2").get("type"));
    }
}
