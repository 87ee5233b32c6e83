/*
 * Robolectric tests of the SDK's float window, driven as a game would drive it. start resets the
 * SDK singletons, runs init against PlatformServer with every requested permission granted,
 * optionally logs in, and drains started activities. Each test then taps views found by resource
 * name and waits for results, toasts or logged events. The helpers work through the main looper:
 * click idles it after each tap, and waitUntil alternates idling with short sleeps, so work
 * finishing on other threads can post its effects back. The tests cover the button's show, hide,
 * docking and menu actions, guest binding, email binding, the fan page, gifts and notices.
 */
package com.brabevio.sdk.oversea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TRFunctionViewType;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.NoticeData;
import com.brabevio.sdk.oversea.core.common.entity.TRListDate;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.adapter.DateListAdapter;
import com.brabevio.sdk.oversea.core.floatwindow.adapter.NoticeListAdapter;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.AnnouncementDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.TRFloatWindowActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.WebActivity;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.GiftInfoDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.GiftListDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.list.ListType;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.floatwindow.webwrapper.SDKWebView;
import com.brabevio.sdk.oversea.core.manager.FloatWindowManager;
import com.brabevio.sdk.oversea.core.manager.LoginCache;
import com.brabevio.sdk.oversea.core.manager.PayManager;
import com.brabevio.sdk.oversea.core.permission.PermissionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.PayAppService;
import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Filled by the init callback and drained by await. It is synchronized because results can be
     * added while the test thread scans it.
     */
    private final List<SDKResult> results = Collections.synchronizedList(new ArrayList<SDKResult>());
    private Activity activity;
    private TSdkCore core;

    /** A game start: init against the stand-in, then (login) a guest login through the saved login type. */
    private void start(boolean login) throws Exception {
        PlatformServer.start();
        PlatformServer.resetSwitches();
        // Each of these classes keeps its instance in a static that would otherwise carry the
        // previous test's state into this one.
        for (Class<?> c : new Class<?>[]{TSdkCore.class, PermissionManager.class, LoginCache.class, FloatWindowManager.class, PayManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Any bind to PayAppService.bindIntent() now connects to this PayAppService instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PayAppService.bindIntent(), PayAppService.SERVICE, new PayAppService());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The support-library views and dialogs the SDK inflates, such as the AlertDialog the gift
        // test waits for, need an AppCompat theme.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        core = TSdkCore.getInstance();
        core.init(activity, 1001, "vivo_test", new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                results.add(result);
            }
        });
        idle();
        // Init requests permissions. The last request is answered with a grant for every name, and
        // only then is result 1001 awaited.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        core.handleOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        await(1001);
        if (login) {
            new PreferenceHelper(activity, "tr_sdk_config").putInt("login_type", 2);
            core.userLogin(activity);
            await(2001);
        }
        // Each getNextStartedActivity call pops one queued intent. Emptying the queue here means
        // later asserts see only activities the test itself starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            idle();
        }
    }

    private void await(int code) throws Exception {
        // A matching result is removed, so each await consumes one result, and a second await on
        // the same code needs a new one.
        waitUntil(() -> {
            for (SDKResult r : results) {
                if (r.code == code) {
                    return results.remove(r);
                }
            }
            return false;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // 500 rounds of idling plus a 20 ms sleep give the work about 10 seconds before the test
        // fails with "timed out".
        for (int i = 0; i < 500; i++) {
            // Idling first runs whatever background work has posted to the main looper, so the
            // condition sees its effects.
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Ids are resolved by resource name through ResourcesUtils, then searched in an activity, a
     * dialog, or otherwise a view. Any other object fails the cast.
     */
    private View view(Object in, String id) {
        int res = ResourcesUtils.getID(id, activity);
        return in instanceof Activity ? ((Activity) in).findViewById(res)
                : in instanceof Dialog ? ((Dialog) in).findViewById(res) : ((View) in).findViewById(res);
    }

    private void click(Object in, String id) {
        view(in, id).performClick();
        // Idling runs the UI work the tap posted before the caller asserts on it.
        idle();
    }

    private void type(Object in, String id, String text) {
        ((TextView) view(in, id)).setText(text);
    }

    private RecyclerView laidOut(Object in) {
        RecyclerView list = (RecyclerView) view(in, "tr_recycler");
        // RecyclerView creates row views only during layout. Without an exact 800 by 1600 measure
        // and layout, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list;
    }

    private boolean logged(String text) {
        // Tracking events are logged under the tag "turing", so an event such as af_sdk_kefu shows
        // up as a substring of one of its messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("turing")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private TRFloatWindowActivity menu(TRFunctionViewType type) {
        Intent intent = new Intent(activity, TRFloatWindowActivity.class).putExtra("extra_flow_view_type", type);
        // Robolectric records started intents without launching them, so the float menu is built
        // from the same kind of intent, and setup takes it through create, start and resume.
        TRFloatWindowActivity menu = Robolectric.buildActivity(TRFloatWindowActivity.class, intent).setup().get();
        idle();
        return menu;
    }

    @Test
    public void buttonShowsAfterLoginHidesDocksAndReportsClickTypes() throws Exception {
        start(true);
        FloatWindowManager manager = FloatWindowManager.getInstance();
        View logo = view(activity, "tr_float_logo");
        View button = (View) logo.getParent();
        // After a guest login, the button shows without any showFloatStore call.
        assertTrue(manager.isFloatWindowShowing());
        click(activity, "tr_float_logo");
        assertEquals(View.VISIBLE, view(activity, "tr_float_menu").getVisibility());

        // Hiding reports the window as not showing and sets the button, the logo's parent, to
        // GONE. showFloatStore(true) brings both back.
        core.hideFloatStore();
        assertFalse(manager.isFloatWindowShowing());
        assertEquals(View.GONE, button.getVisibility());
        core.showFloatStore(true);
        assertTrue(manager.isFloatWindowShowing());

        // dragged to the right it docks right; a rotation puts it back on the left
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. The drag ends at x 700; releasing there docks the
        // button to the right and closes the open menu.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 700, 300, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 700, 300, 0));
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
        assertEquals(View.GONE, view(activity, "tr_float_menu").getVisibility());
        // The orientation listener is private, and Robolectric sends no sensor changes, so the
        // test switches to landscape qualifiers and calls the listener directly with 90 degrees.
        RuntimeEnvironment.setQualifiers("+land");
        Field listener = FloatWindowManager.class.getDeclaredField("orientationListener");
        listener.setAccessible(true);
        ((android.view.OrientationEventListener) listener.get(manager)).onOrientationChanged(90);
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);

        // 5: only its tracking event; 3 without a reported role: its toast; 2: the fan page
        click(activity, "tr_float_service");
        assertTrue(logged("af_sdk_kefu"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, "tr_float_pay");
        assertEquals(ResourcesUtils.getString("turing_sdk_save_pay_info", activity), ShadowToast.getTextOfLatestToast());
        assertTrue(manager.isFloatWindowShowing());
        click(activity, "tr_float_fans");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // PlatformServer.start() is used here for the base URL it returns. The fan page is that
        // URL plus /fans/ and the 1001 passed to init.
        assertEquals(PlatformServer.start() + "/fans/1001", web.getStringExtra("url"));
        assertEquals(WebActivity.TYPE_WEB, web.getIntExtra("type", 0));
        // Opening the fan page hides the float window.
        assertFalse(manager.isFloatWindowShowing());
    }

    @Test
    public void menuBindsGuestToNameAndPasswordAndGoesBack() throws Exception {
        start(true);
        click(activity, "tr_float_user");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The user button starts the float menu on its welcome screen and hides the float window
        // while the menu is open.
        assertEquals(TRFunctionViewType.TRFunctionTypeWelcome, intent.getSerializableExtra("extra_flow_view_type"));
        assertFalse(FloatWindowManager.getInstance().isFloatWindowShowing());

        TRFloatWindowActivity menu = menu(TRFunctionViewType.TRFunctionTypeWelcome);
        String guest = LoginCache.getInstance().getLoginDate().getAccount();
        String uid = LoginCache.getInstance().getLoginDate().getUid();
        click(menu, "tr_welcome_password");
        // nanoTime keeps the name new on every run, because PlatformServer.accounts outlives a
        // single test.
        String name = "player" + System.nanoTime();
        type(menu, "tr_input_account_et", name);
        type(menu, "tr_input_pwd_et", "secret1");
        type(menu, "tr_input_confirm_pwd_et", "secret2");
        click(menu, "tr_confirm_btn");
        // Mismatched passwords only toast, and the cached login keeps the guest account.
        waitForToast("the two passwords differ");
        assertEquals(guest, LoginCache.getInstance().getLoginDate().getAccount());

        type(menu, "tr_input_confirm_pwd_et", "secret1");
        click(menu, "tr_confirm_btn");
        waitForToast(ResourcesUtils.getString("turing_sdk_bind_success", activity));
        // A successful bind renames the cached account but keeps its uid. The server stores the
        // chosen password, and af_complete_registration is logged.
        assertEquals(name, LoginCache.getInstance().getLoginDate().getAccount());
        assertEquals(uid, LoginCache.getInstance().getLoginDate().getUid());
        assertEquals("secret1", PlatformServer.accounts.get(name).get("pwd"));
        assertTrue(logged("af_complete_registration"));

        // tr_title_left steps back to the welcome screen rather than closing the menu.
        click(menu, "tr_title_left");
        assertTrue(view(menu, "tr_welcome_password").isShown());
        click(menu, "tr_welcome_user_info");
        assertEquals(name, ((TextView) view(menu, "tr_user_account")).getText().toString());
        // A full back press through dispatchKeyEvent also steps back from user info to welcome
        // without finishing. Only onKeyDown back on the welcome screen finishes the menu and shows
        // the float window again.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(view(menu, "tr_welcome_password").isShown());
        assertFalse(menu.isFinishing());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
        assertTrue(FloatWindowManager.getInstance().isFloatWindowShowing());

        // switching accounts opens the flow with no screen: back closes it, its loading dialog goes with it
        ActivityController<TRFloatWindowActivity> switching = Robolectric.buildActivity(TRFloatWindowActivity.class, new Intent(activity,
                TRFloatWindowActivity.class).putExtra("extra_flow_view_type", TRFunctionViewType.TRFunctionTypeSwitchAccount)).setup();
        // The dialog is captured while it is showing, so its state can be checked after the
        // activity is destroyed.
        switching.get().showLoadingDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        switching.get().dismissLoadingDialog();
        switching.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(switching.get().isFinishing());
        switching.destroy();
        assertFalse(loading.isShowing());
        // Runs main-looper tasks scheduled up to a second ahead, so delayed work from the closing
        // flow finishes inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bindTypeBindsThenUnbindsEmailWithMailedCodes() throws Exception {
        start(true);
        TRFloatWindowActivity menu = menu(TRFunctionViewType.TRFunctionTypeChooseBindType);
        String account = LoginCache.getInstance().getLoginDate().getAccount();
        String email = System.nanoTime() + "@mail.example";
        type(menu, "tr_input_email_et", "not-an-email");
        click(menu, "tr_send_code");
        // A malformed address gets its toast at once, without any wait.
        assertEquals(ResourcesUtils.getString("turing_sdk_input_right_email", activity), ShadowToast.getTextOfLatestToast());

        type(menu, "tr_input_email_et", email);
        click(menu, "tr_send_code");
        waitForToast("code sent to " + email);
        // The mailed code is read from PlatformServer.emailCodes under "bind:" plus the address;
        // unbinding later uses its own "unbind:" key.
        type(menu, "tr_input_code_et", PlatformServer.emailCodes.get("bind:" + email));
        click(menu, "tr_confirm_btn");
        waitForToast("email bound");
        assertEquals(email, PlatformServer.accounts.get(account).get("email"));

        click(menu, "tr_unbind_tab");
        // The unbind tab must be selected so that send-code and confirm act on unbinding.
        assertTrue(view(menu, "tr_unbind_tab").isSelected());
        click(menu, "tr_send_code");
        waitForToast("code sent to " + email);
        type(menu, "tr_input_code_et", "000000");
        click(menu, "tr_confirm_btn");
        waitForToast("wrong code");
        click(menu, "tr_send_code");
        waitForToast("code sent to " + email);
        type(menu, "tr_input_code_et", PlatformServer.emailCodes.get("unbind:" + email));
        click(menu, "tr_confirm_btn");
        waitForToast("email unbound");
        // After unbinding, the server's record holds no email at all, not an empty string.
        assertNull(PlatformServer.accounts.get(account).get("email"));
    }

    @Test
    public void fansScreenLoadsTheFanUrlInItsWebView() throws Exception {
        start(true);
        TRFloatWindowActivity menu = menu(TRFunctionViewType.TRFunctionTypeFans);
        // The web view is the first child of tr_fl_fw_contain, and the URL it loaded must be
        // GlobalConfig.fanUrl.
        SDKWebView web = (SDKWebView) ((FrameLayout) view(menu, "tr_fl_fw_contain")).getChildAt(0);
        assertEquals(GlobalConfig.fanUrl, shadowOf(web).getLastLoadedUrl());
        // On the fan screen, the title's left button closes the menu rather than stepping back.
        click(menu, "tr_title_left");
        assertTrue(menu.isFinishing());
    }

    @Test
    public void giftsListReceiveCacheAndInfo() throws Exception {
        start(true);
        String uid = LoginCache.getInstance().getLoginDate().getUid();
        click(activity, "tr_float_gift");
        GiftListDialog gifts = (GiftListDialog) ShadowDialog.getLatestDialog();
        // The gift list loads asynchronously, so both items must exist before the rows are laid
        // out.
        waitUntil(() -> laidOut(gifts).getAdapter().getItemCount() == 2);
        View first = laidOut(gifts).getChildAt(0);
        assertEquals("Gift pack 1 of game 1001", ((TextView) view(first, "gift_title")).getText().toString());
        click(first, "copy");
        // The expected code is the first 10 characters of PlatformServer.md5 over 1001, the uid
        // and 100101, joined by colons.
        final String code = PlatformServer.md5("1001:" + uid + ":100101").substring(0, 10);
        // The clipboard is read only after a support AlertDialog appears, so the first copy's
        // receive has completed.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Received codes are cached in the gift_config preferences under the uid, one
        // "giftId_code" entry per gift.
        Set<String> cached = new PreferenceHelper(activity, "gift_config").getStringSet(uid, null);
        assertEquals(Collections.singleton("100101_" + code), cached);
        assertEquals(1, Collections.frequency(PlatformServer.giftClaims, uid + ":100101"));

        // The clipboard is cleared before each later copy, so the asserts prove the code is copied
        // again. A claim count still at one shows the code came from the cache, not the server.
        clipboard.setText("");
        click(laidOut(gifts).getChildAt(0), "copy");
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setText("");
        click(laidOut(gifts).getChildAt(0), "item_layout");
        GiftInfoDialog info = (GiftInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("2024.01.01-2034.12.31", ((TextView) view(info, "gift_time")).getText().toString()
                .replace(ResourcesUtils.getString("turing_sdk_receive_time", activity), ""));
        click(info, "copy");
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, Collections.frequency(PlatformServer.giftClaims, uid + ":100101"));

        // a second code, received from its info screen, joins the first in gift_config on disk
        File disk = new File(activity.getDataDir(), "shared_prefs/gift_config.xml");
        // Waiting until the first entry is in the file means the next check only sees a write made
        // after it.
        waitUntil(() -> disk.exists() && new String(Files.readAllBytes(disk.toPath())).contains("100101_" + code));
        click(laidOut(gifts).getChildAt(1), "item_layout");
        click(ShadowDialog.getLatestDialog(), "copy");
        String second = "100102_" + PlatformServer.md5("1001:" + uid + ":100102").substring(0, 10);
        waitUntil(() -> new String(Files.readAllBytes(disk.toPath())).contains(second));
    }

    @Test
    public void giftsBeforeAnyLoginOnlyToast() throws Exception {
        start(false);
        // start(false) skips login, so the button is shown explicitly before the gift tap.
        core.showFloatStore(true);
        click(activity, "tr_float_gift");
        // Without a login, the gift button only toasts login_first and opens no gift list.
        assertEquals(ResourcesUtils.getString("turing_sdk_login_first", activity), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof GiftListDialog);
    }

    @Test
    public void postsShowNoticeTitlesAndChosenContentAndListAdaptersFillRows() throws Exception {
        start(true);
        click(activity, "tr_float_post");
        AnnouncementDialog notices = (AnnouncementDialog) ShadowDialog.getLatestDialog();
        // Notice titles load asynchronously, so the test waits for both before reading rows.
        waitUntil(() -> laidOut(notices).getAdapter().getItemCount() == 2);
        RecyclerView titles = laidOut(notices);
        assertEquals("Notice 2 of game 1001 (type 0)", ((TextView) titles.getChildAt(1)).getText().toString());
        TextView content = (TextView) view(notices, "tr_notice_content");
        // The first notice is shown on open; its content ends with "for " and the name given to
        // init.
        assertEquals("Notice 1 of game 1001 (type 0)\nfor vivo_test", content.getText().toString());
        // Tapping a title swaps the content to that notice and logs af_sdk_post.
        titles.getChildAt(1).performClick();
        assertTrue(content.getText().toString().startsWith("Notice 2 of game 1001"));
        assertTrue(logged("af_sdk_post"));

        List<NoticeData> data = new Gson().fromJson("[{\"title\":\"Big+sale%21\"}]", new TypeToken<List<NoticeData>>() {
        }.getType());
        // The adapter URL-decodes titles, so "Big+sale%21" shows as "Big sale!".
        View row = new NoticeListAdapter(activity, new ArrayList<>(data)).getView(0, null, null);
        assertEquals("Big sale!", ((TextView) view(row, "title_item")).getText().toString());
        ArrayList<TRListDate> dates = new ArrayList<>(Collections.singletonList(new TRListDate("Korea", 82, "SMS")));
        // NUMBER rows put the name on the left and the number on the right inside a LinearLayout.
        // COMMUNICATION rows put the third field on the left.
        row = new DateListAdapter(activity, ListType.NUMBER, dates).getView(0, null, null);
        assertTrue(view(row, "tr_list_date") instanceof LinearLayout);
        assertEquals("Korea82", ((TextView) view(row, "tr_date_left")).getText() + "" + ((TextView) view(row, "tr_date_right")).getText());
        row = new DateListAdapter(activity, ListType.COMMUNICATION, dates).getView(0, null, null);
        assertEquals("SMS", ((TextView) view(row, "tr_date_left")).getText().toString());
    }
}
