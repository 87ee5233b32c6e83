/*
 * Checks what init and the related core calls answer, depending on PlatformServer switches and
 * permission replies. These include result codes 1001, 1002 and 1004 to 1006, GlobalConfig values,
 * the SDK language and the announcement dialog. Region, advertising id, channel lookups and float
 * window state are covered too. setUp resets the server's switches and failure message and clears
 * the TSdkCore and PermissionManager singletons, but leaves init to each test, usually through
 * initGranted. The callback records, in dialogsAt1001, the dialog on screen at the moment a 1001
 * arrives, so tests can tell what the game saw with its init result.
 */
package com.brabevio.sdk.oversea.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.config.GlobalConfig;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.AnnouncementDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.brabevio.sdk.oversea.core.manager.FloatWindowManager;
import com.brabevio.sdk.oversea.core.permission.PermissionManager;
import com.brabevio.sdk.oversea.core.permission.PermissionWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TSdkCoreInitTest {

    /**
     * Init always asks for this permission, first in its request.
     */
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String CAMERA = "android.permission.CAMERA";

    private final List<SDKResult> results = Collections.synchronizedList(new ArrayList<SDKResult>());
    /**
     * Filled only by the callback.
     */
    private final List<Dialog> dialogsAt1001 = new ArrayList<>();
    private final TSdkCallback callback = new TSdkCallback() {
        @Override
        public void onResult(SDKResult result) {
            if (result.code == 1001) {
                // Taken before the result is stored, so it reflects what was on screen when the
                // game got 1001.
                dialogsAt1001.add(ShadowDialog.getLatestDialog());
            }
            results.add(result);
        }
    };
    private Activity activity;
    private TSdkCore core;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        PlatformServer.initFailMsg = null;
        PlatformServer.resetSwitches();
        for (Class<?> c : new Class<?>[]{TSdkCore.class, PermissionManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = TSdkCore.getInstance();
    }

    private SDKResult await(int code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (results) {
                for (SDKResult r : results) {
                    // Waiting for 1001 also accepts 1002, so a failed init returns instead of
                    // timing out and the caller checks the code.
                    if (r.code == code || (code == 1001 && r.code == 1002)) {
                        results.remove(r);
                        return r;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + code + " in " + results);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        // Idles first so a request the core queued on the main looper has been issued.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void answer(ShadowActivity.PermissionsRequest request, int grant) {
        int[] grants = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(grants, grant);
        core.handleOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    /**
     * Inits, grants everything asked and requires 1001, using the message as the failure text.
     */
    private SDKResult initGranted() throws InterruptedException {
        core.init(activity, 1001, "vivo_test", callback);
        answer(lastRequest(), PackageManager.PERMISSION_GRANTED);
        SDKResult r = await(1001);
        assertEquals(r.msg, 1001, r.code);
        return r;
    }

    @Test
    public void initPutsPlatformSwitchesIntoGlobalConfigAndAnswers1001() throws Exception {
        // Switch values are strings here; limit_level "15" ends up as the int 15.
        PlatformServer.switches.put("in_permission", "vivo,web");
        PlatformServer.switches.put("limit_level", "15");
        // The default locale zh-TW selects the SDK language zh-Hant.
        Locale.setDefault(new Locale("zh", "TW"));
        assertEquals("init success", initGranted().msg);
        assertEquals("zh-Hant", SDKConstants.SDK_LANGUAGE);
        assertTrue(GlobalConfig.vivoPermission && GlobalConfig.webPermission && !GlobalConfig.googlePermission);
        assertEquals(15, GlobalConfig.limitLevel);
        // isSuspension and gameName are not set by this test, so they come from the server's reset
        // switches.
        assertEquals(1, GlobalConfig.isSuspension);
        assertEquals("game 1001", GlobalConfig.gameName);
        // Without notice_show_type, no announcement dialog is showing at 1001.
        assertTrue(dialogsAt1001.get(0) == null || !(dialogsAt1001.get(0) instanceof AnnouncementDialog));
        // The background image URL is set only after 1001 arrives, so this polls for up to 250
        // rounds, about 5 s.
        for (int i = 0; i < 250 && GlobalConfig.backgroundImageUrl == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(GlobalConfig.backgroundImageUrl, GlobalConfig.backgroundImageUrl.endsWith("/img/bg_1001_vivo_test.png"));
    }

    @Test
    public void initFailsWithPlatformMessageOrRefusedPermissionsAndNoticeShowsBefore1001() throws Exception {
        // Init then answers 1002 carrying the server's failure message.
        PlatformServer.initFailMsg = "product closed";
        core.init(activity, 1001, "vivo_test", callback);
        answer(lastRequest(), PackageManager.PERMISSION_GRANTED);
        SDKResult r = await(1001);
        assertEquals(1002, r.code);
        assertTrue(r.msg, r.msg.contains("product closed"));

        core.init(activity, 1001, "vivo_test", callback);
        // Refusing init's permissions ends init with 1006 and a fixed message.
        answer(lastRequest(), PackageManager.PERMISSION_DENIED);
        assertEquals("init permissions request fail", await(1006).msg);

        PlatformServer.initFailMsg = null;
        // With notice_show_type 2, the announcement dialog is already up when 1001 is delivered.
        PlatformServer.switches.put("notice_show_type", 2);
        initGranted();
        assertEquals(2, GlobalConfig.noticeType);
        assertTrue(dialogsAt1001.get(0) instanceof AnnouncementDialog);
        assertTrue(dialogsAt1001.get(0).isShowing());
    }

    @Test
    public void secondInitKeepsVersionContentOnZeroAndPayFlagsOnEmptyPermission() throws Exception {
        PlatformServer.switches.put("v_content", "new levels");
        PlatformServer.switches.put("in_permission", "google");
        initGranted();
        // On the second init, a v_content of "0" and an empty in_permission leave the first init's
        // values in place, while an is_debug of 0 turns debug off.
        PlatformServer.switches.put("v_content", "0");
        PlatformServer.switches.put("in_permission", "");
        PlatformServer.switches.put("is_debug", 0);
        initGranted();
        assertEquals("new levels", GlobalConfig.versionContent);
        assertTrue(GlobalConfig.googlePermission && !GlobalConfig.vivoPermission);
        assertFalse(GlobalConfig.isDebug);
    }

    @Test
    public void requestPermissions2Answers1004BeforeInitThen1005Or1006() throws Exception {
        // CAMERA is added to init's list; requesting it before init answers 1004.
        core.addPermissions(new PermissionWrapper(CAMERA));
        core.requestPermissions2(activity, callback, new PermissionWrapper(CAMERA));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1004, await(1004).code);

        core.init(activity, 1001, "vivo_test", callback);
        // Init asks for PHONE and the added CAMERA in one request.
        assertArrayEquals(new String[]{PHONE, CAMERA}, lastRequest().requestedPermissions);
        answer(lastRequest(), PackageManager.PERMISSION_GRANTED);
        await(1001);

        core.requestPermissions2(activity, callback, new PermissionWrapper(CAMERA));
        // After init, only the asked permission is requested; denial answers 1006, and a later
        // grant answers 1005.
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
        answer(lastRequest(), PackageManager.PERMISSION_DENIED);
        assertEquals(1006, await(1006).code);

        core.requestPermissions2(activity, callback, new PermissionWrapper(CAMERA));
        answer(lastRequest(), PackageManager.PERMISSION_GRANTED);
        assertEquals(1005, await(1005).code);
    }

    @Test
    public void getRegionAnswersSupportedRegionsElseUS() throws Exception {
        initGranted();
        // The region comes from this system property: a supported value such as ID is returned,
        // and an unsupported one such as FR falls back to US.
        ShadowSystemProperties.override("ro.product.country.region", "ID");
        core.getRegion(callback);
        assertEquals("ID", await(2015).data);
        ShadowSystemProperties.override("ro.product.country.region", "FR");
        core.getRegion(callback);
        assertEquals("US", await(2015).data);
    }

    @Test
    public void getAdvertisingIdFailsWithoutPlayServicesThenAnswersCachedId() throws Exception {
        // Robolectric has no Play Services, so the lookup fails with 400 and leaves mobile_aid
        // empty in the tr_sdk_config preferences.
        core.getAdvertisingId(activity, callback);
        assertEquals(400, await(400).code);
        PreferenceHelper preference = new PreferenceHelper(activity, "tr_sdk_config");
        assertEquals("", preference.getString("mobile_aid", ""));

        // With an id cached there, the answer is 200 with that id.
        preference.putString("mobile_aid", "aid-42");
        core.getAdvertisingId(activity, callback);
        assertEquals("aid-42", await(200).data);
    }

    @Test
    public void channelLookupsAndFloatWindowLifecycle() throws Exception {
        initGranted();
        // vivo_test's channel config has only VIVO for CORE and PAY, and nothing for LOGIN.
        assertEquals(Collections.singleton("VIVO"), core.getChannelsFor("CORE").keySet());
        assertEquals("com.brabevio.sdk.oversea.vivo.pay.TRVivoPay", core.getChannelsFor("PAY").get("VIVO").getClassName());
        assertTrue(core.getChannelsFor("LOGIN").isEmpty());
        assertTrue(core.hasChannel("CORE", "VIVO"));
        assertNotNull(core.getChannel("PAY", "VIVO"));
        assertFalse(core.hasChannel("LOGIN", "VIVO"));

        FloatWindowManager floatWindow = FloatWindowManager.getInstance();
        // loggedIn is set directly so the float window can be shown without a real login.
        core.loggedIn = true;
        core.showFloatStoreIfNeeded();
        assertTrue(floatWindow.isFloatWindowShowing());
        // onDestory hides the float window and clears loggedIn; onResume shows it again once
        // loggedIn is set back.
        core.onDestory();
        assertFalse(floatWindow.isFloatWindowShowing());
        assertFalse(core.loggedIn);
        core.loggedIn = true;
        core.onResume();
        assertTrue(floatWindow.isFloatWindowShowing());
    }
}
