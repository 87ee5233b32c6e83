/*
 * Drives TSdkCore's payment flow end to end under Robolectric, against a local platform server and
 * a bound pay-app service registered for the pay app's package. Each test first nulls the static
 * instance field of every singleton, then runs init with the in_permission and limit_level
 * switches the server should answer, a device login, and enterGame, because pay and the
 * float-window entry take their role data from PayManager's PayInfo. Results arrive asynchronously
 * through one callback into a shared list. await polls that list while idling the main looper and
 * forwarding started activities to the pay app, so background HTTP and app round trips can
 * complete. Orders the server recorded are read back to check what the client actually sent.
 */
package com.brabevio.sdk.oversea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.ExitPayDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.PayConfirmDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.WebActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.LoginTypeDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.engine.HttpEngine;
import com.brabevio.sdk.oversea.core.manager.LoginCache;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.permission.PermissionManager;
import com.brabevio.sdk.oversea.vivo.pay.VivoPayHandler;
import com.brabevio.sdk.oversea.vivo.signing.VivoSigner;
import com.vivo.unionpay.sdk.CommandClient;
import com.vivo.unionpay.sdk.UnionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import stubs.PayAppService;
import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TSdkCorePayTest {

    /**
     * Synchronized because callbacks can land from background threads while await scans the list;
     * await also locks it so removing a match during the scan is not interleaved with an add.
     */
    private final List<SDKResult> results = Collections.synchronizedList(new ArrayList<SDKResult>());
    private final TSdkCallback callback = new TSdkCallback() {
        @Override
        public void onResult(SDKResult result) {
            results.add(result);
        }
    };
    private Activity activity;
    private TSdkCore core;
    private PayAppService payApp;
    /**
     * Captured when the instance is built, so tearDown can restore it after a test changes the
     * default locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        PlatformServer.resetSwitches();
        PlatformServer.paid = false;
        PlatformServer.orders.clear();
        // Each listed class keeps its singleton in a static field named instance; nulling it makes
        // the next getInstance build a fresh object, so login, PayInfo and bound-service state
        // cannot leak from one test into the next.
        for (Class<?> c : new Class<?>[]{TSdkCore.class, PermissionManager.class, LoginCache.class, PayManager.class,
                VivoPayHandler.class, UnionManager.class, CommandClient.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Installing the pay app's package makes it visible to the client, and the binding below
        // routes its service intent to payApp.
        PackageInfo info = new PackageInfo();
        info.packageName = PayAppService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PayAppService.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        payApp = new PayAppService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PayAppService.bindIntent(), PayAppService.SERVICE, payApp);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = TSdkCore.getInstance();
    }

    @After
    public void tearDown() {
        PlatformServer.paid = false;
        Locale.setDefault(locale);
    }

    /**
     * Switches go onto the server before core.init so that this init receives them; tests call
     * init again mid-test to switch pay methods. Every requested permission is granted, and the
     * helper then waits for the 1001 result.
     */
    private void init(String inPermission, String limitLevel) throws InterruptedException {
        PlatformServer.switches.put("in_permission", inPermission);
        PlatformServer.switches.put("limit_level", limitLevel);
        core.init(activity, 1001, "vivo_test", callback);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        core.handleOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        assertEquals(1001, await(1001).code);
    }

    /**
     * The device-login button on LoginTypeDialog leads to result 2001; the LoginDialog still
     * showing afterwards is dismissed so later showing lookups do not find it.
     */
    private void login() throws InterruptedException {
        core.userLogin(activity);
        click(showing(LoginTypeDialog.class), "tr_login_device");
        await(2001);
        showing(LoginDialog.class).dismiss();
    }

    /**
     * Up to 500 rounds of 20 ms, about ten seconds. The first result with the wanted code is
     * removed, so a second await for the same code gets a newer result. Returning straight after
     * the remove avoids a ConcurrentModificationException from the loop. On timeout the error
     * lists the results still pending.
     */
    private SDKResult await(int code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            deliverToPayApp();
            synchronized (results) {
                for (SDKResult r : results) {
                    if (r.code == code) {
                        results.remove(r);
                        return r;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + code + " in " + results);
    }

    // hands what the client started to the pay app stand-in, as the system would
    private void deliverToPayApp() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Drains every started intent. An intent taken here is gone, so web tests must call
            // startedWebActivity before anything that calls this helper.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                payApp.receive(i);
            }
        } catch (Exception e) {
            // Checked exceptions from receive become test failures.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T showing(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return (T) shown.get(i);
            }
        }
        return null;
    }

    private void click(Dialog dialog, String id) {
        // The view id is resolved from its resource name; idling afterwards runs whatever the
        // click posted.
        dialog.findViewById(ResourcesUtils.getID(id, activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * sid 7, area, name, role id and channel mark are fixed, so assertions can rebuild expected
     * strings; only level and remark vary.
     */
    private static RoleData role(int level, String remark) {
        RoleData role = new RoleData();
        role.setSid(7);
        role.setAreaName("Area 7");
        role.setName("Hero");
        role.setLevel(level);
        role.setRoleId("r-1");
        role.setRemark(remark);
        role.setChannel_mark("vivo_test");
        return role;
    }

    /**
     * enterGame must come first so PayManager's PayInfo carries the role; product, currency and
     * cost are then set on the PayInfo it returns.
     */
    private PayInfo payInfo(int level) {
        core.enterGame(role(level, ""));
        PayInfo info = PayManager.getInstance().getPayInfo();
        info.setProductId("1001.gem60");
        info.setCurrency("USD");
        info.setCost("0.99");
        return info;
    }

    /**
     * Waits for the server to hold an order, then returns the value last in the map's iteration
     * order.
     */
    private Map<String, Object> lastOrder() throws InterruptedException {
        for (int i = 0; i < 500 && PlatformServer.orders.isEmpty(); i++) {
            deliverToPayApp();
            Thread.sleep(20);
        }
        synchronized (PlatformServer.orders) {
            return new ArrayList<>(PlatformServer.orders.values()).get(PlatformServer.orders.size() - 1);
        }
    }

    /**
     * Intents for other activities are consumed and dropped while polling.
     */
    private Intent startedWebActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && WebActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("WebActivity not started");
    }

    @Test
    public void roleDataBecomesThePayInfoThatTheFloatWindowPayEntryOrdersWith() throws Exception {
        init("web", "0");
        login();
        core.enterGame(role(12, ""));
        PayInfo info = PayManager.getInstance().getPayInfo();
        // The expected remark is "a" although the role's remark is empty; pid 1001 is the game id
        // passed to init.
        assertEquals("7|Area 7|Hero|1001|12|r-1|a|vivo_test", info.getSid() + "|" + info.getAreaName() + "|"
                + info.getRoleName() + "|" + info.getPid() + "|" + info.getLevel() + "|" + info.getRoleId() + "|"
                + info.getRemark() + "|" + info.getChannel_mark());

        // upGradeRole replaces level and remark but leaves areaName null, unlike enterGame.
        core.upGradeRole(role(13, "vip"));
        info = PayManager.getInstance().getPayInfo();
        assertEquals(13, info.getLevel());
        assertEquals("vip", info.getRemark());
        assertNull(info.getAreaName());

        // The float-window pay entry orders with the upgraded data: level 13 and remark "vip"
        // reach the server, and the WebActivity extras carry the url and order_id the server
        // answered.
        activity.findViewById(ResourcesUtils.getID("tr_float_pay", activity)).performClick();
        Intent web = startedWebActivity();
        Map<String, Object> order = lastOrder();
        assertEquals("7|Hero|r-1|vip|13", order.get("s_id") + "|" + order.get("role_name") + "|" + order.get("role_id")
                + "|" + order.get("remark") + "|" + order.get("level"));
        Map<?, ?> answered = (Map<?, ?>) order.get("order");
        assertEquals(answered.get("url"), web.getStringExtra("url"));
        assertEquals(answered.get("order_id"), web.getStringExtra("order"));
        assertEquals(7, web.getIntExtra("s_id", 0));
    }

    @Test
    public void payChecksLoginAndSwitchesThenConfirmsAtLimitLevelElsePaysFirstMethod() throws Exception {
        // Paying before login fails with 5002 and a toast. After login, the "none" switch gives no
        // pay method, which also yields 5002 with its own message.
        init("none", "10");
        core.pay(payInfo(12));
        assertEquals("please login first", await(5002).msg);
        assertEquals("please login first", ShadowToast.getTextOfLatestToast());
        login();
        core.pay(payInfo(12));
        assertEquals("没有支付方式，请联系运营", await(5002).msg);
        assertEquals("没有支付方式，请联系运营", ShadowToast.getTextOfLatestToast());

        // With limit_level 10, level 12 shows PayConfirmDialog and no order is placed until
        // tr_pay_app is clicked; the click then places exactly one order and reports 5003.
        init("vivo,web", "10");
        core.pay(payInfo(12));
        PayConfirmDialog confirm = showing(PayConfirmDialog.class);
        assertTrue(PlatformServer.orders.isEmpty());
        click(confirm, "tr_pay_app");
        assertEquals(5003, await(5003).code);
        int orders = PlatformServer.orders.size();
        assertEquals(1, orders);

        // Resetting clears the shown-dialog list so the earlier confirm dialog cannot be found;
        // level 9 pays without confirmation and adds one order.
        ShadowDialog.reset();
        core.pay(payInfo(9));
        await(5003);
        assertNull(showing(PayConfirmDialog.class));
        assertEquals(orders + 1, PlatformServer.orders.size());

        // An unsupported first method fails with 5002 naming the channel, and the order count
        // stays unchanged, so no order is placed for it.
        init("google", "0");
        core.pay(payInfo(9));
        assertEquals("Unsupported pay channel: Google", await(5002).msg);
        init("oppo", "0");
        core.pay(payInfo(9));
        assertEquals("Unsupported pay channel: Oppo", await(5002).msg);
        assertEquals(orders + 1, PlatformServer.orders.size());
    }

    @Test
    public void vivoPaySendsTheSignedOrderAndReportsCancelFailOrPaidThenDelivery() throws Exception {
        // 5003 is reported before the pay app answers; the jump params come from the first request
        // the pay app received.
        init("vivo", "0");
        login();
        Locale.setDefault(new Locale("in", "ID"));
        core.pay(payInfo(5));
        assertEquals(5003, await(5003).code);
        JSONObject jump = payApp.jumps.get(0).params;
        Map<?, ?> order = (Map<?, ?>) lastOrder().get("order");
        assertEquals(order.get("order_id"), jump.getString("partnerOrderId"));
        assertEquals("60 gems|0.99|r-1|Hero|5", jump.getString("productName") + "|" + jump.getString("productPrice")
                + "|" + jump.getString("roleId") + "|" + jump.getString("roleName") + "|" + jump.getString("roleGrade"));
        // Recomputes the signature over exactly these six fields with the secret from resources;
        // any change to the signed field set breaks this equality.
        Map<String, String> signed = new HashMap<>();
        for (String key : new String[]{"appId", "partnerOrderId", "productName", "productPrice", "extInfo", "notifyUrl"}) {
            signed.put(key, jump.getString(key));
        }
        assertEquals(VivoSigner.sign(signed, ResourcesUtils.getString("vivo_secret", activity)), jump.getString("sign"));

        // A FAILED outcome from the pay app becomes 5002, with a message ending in "2".
        payApp.setOutcome(PayAppService.Outcome.FAILED);
        core.pay(payInfo(5));
        assertTrue(await(5002).msg.endsWith("2"));

        // When the app reports paid but the server does not, 5001 is followed by a failed
        // delivery, 5006.
        payApp.setOutcome(PayAppService.Outcome.PAID);
        core.pay(payInfo(5));
        await(5001);
        assertTrue(await(5006).msg.endsWith("order not paid"));

        // Once the server also reports paid, delivery succeeds with 5010, and queryPurchases then
        // returns this order with the product, cost, currency and pid of the PayInfo.
        PlatformServer.paid = true;
        core.pay(payInfo(5));
        await(5001);
        assertEquals("consume successful.", await(5010).msg);
        PayManager.getInstance().queryPurchases(callback);
        JSONObject purchase = new JSONObject(await(5007).data);
        assertEquals(((Map<?, ?>) lastOrder().get("order")).get("order_id"), purchase.getString("orderId"));
        assertEquals("1001.gem60|0.99|USD|1001", purchase.getString("goodsId") + "|" + purchase.getString("cost")
                + "|" + purchase.getString("currency") + "|" + purchase.getString("pid"));
    }

    @Test
    public void vivoDeliveryRetriesOnceOnTransportFailureThenReports5006() throws Exception {
        init("vivo", "0");
        login();
        // Every request whose URL contains a=vivoApp throws, so two attempts mean one retry before
        // 5006 carries the exception message.
        final AtomicInteger attempts = new AtomicInteger();
        OkHttpClient original = HttpEngine.getClient();
        HttpEngine.setClient(original.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (chain.request().url().toString().contains("a=vivoApp")) {
                    attempts.incrementAndGet();
                    throw new IOException("network down");
                }
                return chain.proceed(chain.request());
            }
        }).build());
        try {
            PlatformServer.paid = true;
            payApp.setOutcome(PayAppService.Outcome.PAID);
            core.pay(payInfo(5));
            await(5001);
            assertTrue(await(5006).msg.endsWith("network down"));
            assertEquals(2, attempts.get());
        } finally {
            // Restored in finally so a failed assertion cannot leave the failing client in place
            // for later tests.
            HttpEngine.setClient(original);
        }
    }

    @Test
    public void webPayOpensTheOrderPageAndLeavingSubmitsThePayResult() throws Exception {
        init("web", "0");
        login();
        core.pay(payInfo(5));
        Intent intent = startedWebActivity();
        Map<String, Object> order = lastOrder();
        // The opened page is the url from the order the server answered, and the type extra marks
        // the activity for payment.
        assertEquals(((Map<?, ?>) order.get("order")).get("url"), intent.getStringExtra("url"));
        assertEquals(WebActivity.TYPE_PAY, intent.getIntExtra("type", 0));

        // Finishing the web activity shows ExitPayDialog, and cancelling it submits the pay
        // result.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web.finish();
        ExitPayDialog exit = showing(ExitPayDialog.class);
        click(exit, "tr_cancel");
        // lastOrder copies only the list of values, so this map is the server's own entry object,
        // and the loop can wait on it for the key the server adds when the result arrives.
        for (int i = 0; i < 500 && !order.containsKey("result_submitted_by"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The submitter recorded by the server is the uid of the current login.
        assertEquals(LoginCache.getInstance().getLoginDate().getUid(), order.get("result_submitted_by"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void querySkuDetailsListsTheProductsCommoditiesAndQueryPurchasesHasNoneYet() throws Exception {
        init("vivo", "0");
        // 5004 returns the commodities as a JSON array of three, the first being the product used
        // by the pay tests; with nothing paid yet, 5007 carries null data.
        core.querySkuDetails();
        JSONArray skus = new JSONArray(await(5004).data);
        assertEquals(3, skus.length());
        assertEquals("1001.gem60", skus.getJSONObject(0).getString("product_id"));
        assertEquals("0.99", skus.getJSONObject(0).getString("amount"));
        core.queryPurchases(callback);
        assertNull(await(5007).data);
    }
}
