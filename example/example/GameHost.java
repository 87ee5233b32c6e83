/*
 * Runs one scripted session as a Robolectric test. It starts the platform and report servers from
 * stubs and makes bindService for the pay intent reach a local PayAppService. It then creates
 * GameActivity so the SDK initialises, answers the SDK's permission request, asks for the region
 * and tears the activity down. Nothing is asserted, so the test passes unless an exception
 * escapes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.brabevio.sdk.oversea.core.core.TSdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

import stubs.PayAppService;
import stubs.PlatformServer;
import stubs.ReportServer;

/**
 * The start: hosts GameActivity under Robolectric against the stand-ins in stubs/, grants the
 * permissions the SDK asks for as a user would, and lets the results print.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void play() throws Exception {
        System.out.println("platform stand-in at " + PlatformServer.start());
        System.out.println("report stand-in at " + ReportServer.start());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Must be registered before the activity is built, because the SDK may bind during
        // onCreate.
        app.setComponentNameAndServiceForBindServiceForIntent(PayAppService.bindIntent(), PayAppService.SERVICE, new PayAppService());

        // setup() drives create, start and resume, so both TSdkCore.init and TSdkCore.onResume run
        // here.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        idle(2);

        // Null when the SDK asked for no permissions, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        if (request != null) {
            System.out.println("user grants " + Arrays.toString(request.requestedPermissions));
            app.grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission, in the same order. For example, two
            // permissions give {GRANTED, GRANTED}.
            int[] grants = new int[request.requestedPermissions.length];
            Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        }
        idle(5);

        TSdkCore.getInstance().getRegion(game.callback);
        idle(1);
        // destroy() reaches GameActivity.onDestroy and so TSdkCore.onDestory.
        controller.pause().stop().destroy();
        PlatformServer.stop();
    }

    /** Runs the main looper for the given seconds, so that the SDK's server answers reach the game. */
    private static void idle(int seconds) throws InterruptedException {
        // Multiplied as a long, so large second counts cannot overflow int. For example, 5 gives
        // an end 5000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Runs whatever is queued on the main looper, then sleeps 20 ms so other work can post
            // more. That is about 50 passes per second.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
