/*
 * Drives TSdkCore's image picking, cropping, upload and load-back flows, its unconfigured-channel
 * answers and event tracking through Robolectric against the local PlatformServer. Every test
 * starts from setUp, which clears the singletons, makes the pay app installed and bindable,
 * initialises the core, grants what it asks for and logs in, so each test begins with a logged-in
 * core. Results from both callbacks land as strings in the shared events list. await idles the
 * main looper and polls that list until an entry with the wanted prefix appears. It removes that
 * entry, so waiting again for the same prefix needs a new event.
 */
package com.brabevio.sdk.oversea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.api.TSdkFileCallback;
import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.channel.ChannelEntry;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.CropImageDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.core.track.TRSdkAbsTrack;
import com.brabevio.sdk.oversea.core.utils.CameraUtils;
import com.vivo.unionpay.sdk.CommandClient;
import com.vivo.unionpay.sdk.UnionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import stubs.PayAppService;
import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TSdkCoreImageTest {

    /** A game forwards its activity results to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwarding here lets results delivered with receiveResult in the image tests reach
            // the SDK's callback manager; without it the album and camera results would stop at
            // the activity.
            TLCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A TRACK channel as a game's channel config would name it. */
    public static class RecordingTrack extends TRSdkAbsTrack {
        /**
         * Static because the core is handed only this class's name and builds its own instance,
         * which the test cannot reach; it is never cleared, so the exact-list assertion holds only
         * while a single test tracks.
         */
        static final List<String> tracked = new ArrayList<String>();

        @Override
        public void trackEvent(String eventName, Map<String, Object> data) {
            tracked.add(eventName + " " + data);
        }
    }

    /**
     * Synchronized because callbacks may be added from threads other than the test's; await also
     * locks it while scanning.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
    private Bitmap loaded;
    private final TSdkFileCallback fileCallback = new TSdkFileCallback() {
        @Override
        public void onSuccess(String imageUrl, int status) {
            // Fails the callback unless upload success is delivered on the main thread.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            events.add("success " + status + " " + imageUrl);
        }

        @Override
        public void onLoad(Bitmap bitmap, int status, String msg) {
            // Keeps the last loaded bitmap so tests can compare its size with what was uploaded.
            loaded = bitmap;
            events.add("load " + status + " " + msg);
        }

        @Override
        public void onFail(String msg) {
            events.add("fail " + msg);
        }
    };
    private final TSdkCallback callback = new TSdkCallback() {
        @Override
        public void onResult(SDKResult result) {
            // Code first, then message, so await can match a result by a code prefix such as
            // "100".
            events.add(result.code + " " + result.msg);
        }
    };
    private GameActivity activity;
    private TSdkCore core;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = PlatformServer.start();
        // Clears each singleton's static instance so every test gets a fresh core and pay clients
        // instead of the previous test's state.
        for (Class<?> c : new Class<?>[]{TSdkCore.class, UnionManager.class, CommandClient.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Registers the pay app's package so the core sees it installed, then routes binds of its
        // intent to an in-process PayAppService.
        PackageInfo info = new PackageInfo();
        info.packageName = PayAppService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PayAppService.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PayAppService.bindIntent(), PayAppService.SERVICE, new PayAppService());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        core = TSdkCore.getInstance();
        core.init(activity, 1001, "vivo_test", callback);
        // Runs init's queued work so its permission request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is granted.
        int[] grants = new int[request.requestedPermissions.length];
        core.handleOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        assertEquals("1001 init success", await("100"));
        // With login_type preset to 2, userLogin ends in a 2001 result without any dialog being
        // clicked; only the code is checked, not the message.
        core.getPreference().putInt("login_type", 2);
        core.userLogin(activity);
        assertTrue(await("200").startsWith("2001 "));
    }

    /**
     * Returns the first recorded event starting with the prefix; gives up after 500 rounds of
     * idling plus a 20 ms sleep, about 10 s, and the error lists what did arrive.
     */
    private String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (Object e : events) {
                    if (e.toString().startsWith(prefix)) {
                        // Removing during the for-each cannot break the iteration only because the
                        // method returns at once.
                        events.remove(e);
                        return e.toString();
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    /**
     * Writes a solid red PNG of the given size; the quality argument has no effect for PNG.
     */
    private static void writeImage(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Clicks the picker item (0 camera, 1 album in these tests) and returns the started intent
     * without consuming it.
     */
    private ShadowActivity.IntentForResult choose(int item) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(item);
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    /**
     * Idles so the crop dialog opened by the pick result is shown, then presses its crop button,
     * which starts the upload.
     */
    private void crop() {
        shadowOf(Looper.getMainLooper()).idle();
        CropImageDialog dialog = (CropImageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourcesUtils.getID("tr_crop", activity)).performClick();
    }

    @Test
    public void albumImageIsCroppedUploadedAndLoadedBack() throws Exception {
        // 40 by 30 is not square, so the check on the uploaded image shows the crop squared it.
        File source = new File(activity.getCacheDir(), "source.png");
        writeImage(source, 40, 30);
        core.initImageUpload(activity);
        // Held to prove that no picker appears before the permission answer.
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        core.pickImage(activity, 3, "r9", fileCallback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RequestCodeOffset.UpLoadImg.toRequestCode(), request.requestCode);
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
        // Two zeros grant both requested permissions; only then does the picker open.
        core.handleOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        ShadowActivity.IntentForResult album = choose(1);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(CameraUtils.albumRequestCode, album.requestCode);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        crop();

        // Server path built from game id 1001, the 3 passed to pickImage and role r9.
        String pic = "/upload/images/1001/3/1001_3_r9.jpg";
        assertEquals("success 1 " + base + pic, await("success"));
        byte[] stored = PlatformServer.images.get(pic);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // Square and at most the source's shorter side, so the 40 by 30 source comes back at most
        // 30 by 30.
        assertTrue(uploaded.getWidth() > 0 && uploaded.getWidth() == uploaded.getHeight() && uploaded.getHeight() <= 30);
        // With the image gone, uploadFile fails with the server's 404 text; putting the bytes back
        // enables the load checks that follow.
        PlatformServer.images.remove(pic);
        core.uploadFile(activity, 3, "r9", fileCallback);
        assertEquals("fail Request failed 404: Not Found", await("fail"));
        PlatformServer.images.put(pic, stored);

        core.uploadFile(activity, 3, "r9", fileCallback);
        // uploadFile loads the stored image back with status 1 and a message starting "received ",
        // while uploadFileOnly answers "get success"; both bitmaps match the uploaded size.
        assertTrue(await("load").startsWith("load 1 received "));
        assertEquals(uploaded.getWidth(), loaded.getWidth());
        core.uploadFileOnly(activity, 3, "r9", fileCallback);
        assertEquals("load 1 get success", await("load"));
        assertEquals(uploaded.getHeight(), loaded.getHeight());

        // Role r0 has no stored image: uploadFile passes on the server's text, uploadFileOnly its
        // own fixed message.
        core.uploadFile(activity, 3, "r0", fileCallback);
        assertEquals("fail no image for role r0", await("fail"));
        core.uploadFileOnly(activity, 3, "r0", fileCallback);
        assertEquals("fail 图片审核没通过", await("fail"));
        // Makes ShadowBitmapFactory return null for undecodable bytes, so the text stored for r7
        // must end in a fail, whatever its message.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        PlatformServer.images.put("/upload/images/1001/3/1001_3_r7.jpg", "not an image".getBytes());
        core.uploadFileOnly(activity, 3, "r7", fileCallback);
        await("fail");
    }

    @Test
    public void cameraPhotoNeedsOkAndUploadFailureGivesPlatformMessage() throws Exception {
        // Granting both permissions up front lets pickImage open the picker directly; the last
        // request seen is still the one from setUp.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        core.pickImage(activity, 3, "", fileCallback);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestCode != RequestCodeOffset.UpLoadImg.toRequestCode());
        ShadowActivity.IntentForResult camera = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent must name an output file, since the OK result below carries no data.
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Object before = ShadowDialog.getLatestDialog();
        // A cancelled capture must not open a crop dialog, so the latest dialog stays the same.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before == ShadowDialog.getLatestDialog());

        // Puts a 20 by 20 photo at CameraUtils.photoPath, the file the OK result is read from.
        writeImage(new File(CameraUtils.photoPath), 20, 20);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop();
        // The empty role id reaches the server, whose message is passed to onFail.
        assertEquals("fail missing role_id", await("fail"));
    }

    @Test
    public void channelCallsWithoutConfiguredChannelReportIt() throws Exception {
        // No login or share channel with these names is configured, so the core answers 2002 and
        // 3002, naming the channel.
        core.loginWithChannel(activity, "Nope", callback);
        assertEquals("2002 Unsupported login channel: Nope", await("2002"));
        core.share2(activity, "Line", new TRShareContent("title", "text", base));
        assertEquals("3002 Unsupported share channel: Line", await("3002"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void trackEventReachesTheConfiguredTrackChannel() throws Exception {
        // Puts a TRACK entry under the Appsflyer provider in the core's private channel map, keyed
        // by provider then channel type, so trackEvent finds RecordingTrack.
        Field f = TSdkCore.class.getDeclaredField("channelMap");
        f.setAccessible(true);
        SortedMap<String, ChannelEntry> types = new TreeMap<String, ChannelEntry>();
        types.put("TRACK", new ChannelEntry(RecordingTrack.class.getName()));
        ((Map<String, SortedMap<String, ChannelEntry>>) f.get(core)).put("Appsflyer", types);
        core.trackEvent(TRChannelType.Appsflyer, "level_up", Collections.<String, Object>singletonMap("level", 3));
        // The event name and data map arrive unchanged and exactly once.
        assertEquals("[level_up {level=3}]", RecordingTrack.tracked.toString());
    }
}
