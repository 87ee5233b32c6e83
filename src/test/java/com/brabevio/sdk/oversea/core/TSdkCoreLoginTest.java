/*
 * Exercises the login UI end to end through the real dialogs: device and account login, failed
 * attempts, logout and switch, password reset and the exit dialog. setUp starts PlatformServer and
 * ReportServer, clears the TSdkCore, PermissionManager and LoginCache singletons and binds
 * PayAppService. It then inits with every permission granted and waits for 1001. Tests move
 * between dialogs with showing, which finds the newest showing dialog of a type, and click, which
 * idles afterwards so the next dialog or request runs. They await results by exact code and
 * compare tokens and accounts with PlatformServer's maps.
 */
package com.brabevio.sdk.oversea.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.NewPasswordDialog;
import com.brabevio.sdk.oversea.core.floatwindow.dialog.ResetPwdDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.ExitDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.LoginDialog;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.gift.LoginTypeDialog;
import com.brabevio.sdk.oversea.core.floatwindow.utils.DeviceIdHelper;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.FloatWindowManager;
import com.brabevio.sdk.oversea.core.manager.LoginCache;
import com.brabevio.sdk.oversea.core.permission.PermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.PayAppService;
import stubs.PlatformServer;
import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class TSdkCoreLoginTest {

    private final List<SDKResult> results = Collections.synchronizedList(new ArrayList<SDKResult>());
    private Activity activity;
    private TSdkCore core;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        ReportServer.start();
        PlatformServer.resetSwitches();
        // LoginCache is cleared too, so an account saved by an earlier test cannot skip the login
        // type chooser.
        for (Class<?> c : new Class<?>[]{TSdkCore.class, PermissionManager.class, LoginCache.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Routes binds of the pay app's intent to an in-process PayAppService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PayAppService.bindIntent(), PayAppService.SERVICE, new PayAppService());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core = TSdkCore.getInstance();
        core.init(activity, 1001, "vivo_test", new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        // Grants every permission init asks for; setUp fails unless init answers 1001.
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        core.handleOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        assertEquals(1001, await(1001).code);
    }

    /** Idles the main looper until the result with that code arrives (~10 s at most). */
    private SDKResult await(int code) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (results) {
                for (SDKResult r : results) {
                    // Only an exact code match counts.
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

    /**
     * Polls for up to about 10 s, then fails naming the dialog type.
     */
    private void waitFor(Class<? extends Dialog> type) throws InterruptedException {
        for (int i = 0; i < 500 && showing(type) == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(type.getSimpleName() + " not shown", showing(type) != null);
    }

    /**
     * Idling after the click runs whatever the click posted, such as opening the next dialog.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourcesUtils.getID(id, activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; nothing is submitted until a button is clicked.
     */
    private void type(Dialog dialog, String id, String text) {
        ((EditText) dialog.findViewById(ResourcesUtils.getID(id, activity))).setText(text);
    }

    private void chooseType(String button) {
        LoginTypeDialog chooser = showing(LoginTypeDialog.class);
        assertTrue("chooser not shown", chooser != null);
        click(chooser, button);
    }

    /**
     * Needs the chooser showing; picks account login and submits the given credentials.
     */
    private void accountLogin(String act, String pwd) {
        chooseType("tr_login_account");
        LoginDialog login = showing(LoginDialog.class);
        type(login, "tr_input_account_et", act);
        type(login, "tr_input_pwd_et", pwd);
        click(login, "tr_login_btn");
    }

    @Test
    public void deviceLoginGives2001WithIssuedTokenAndNextLoginReusesDeviceType() throws Exception {
        core.userLogin(activity);
        // Device login creates a guest account on the server keyed by this device's id, and its
        // token is the 2001 data.
        chooseType("tr_login_device");
        SDKResult r = await(2001);
        String guest = PlatformServer.devices.get(new DeviceIdHelper(activity).getDeviceId());
        assertEquals(PlatformServer.accounts.get(guest).get("token"), r.data);
        assertEquals(PlatformServer.accounts.get(guest).get("uid"), LoginCache.getInstance().getLoginDate().getUid());
        // A successful login sets loggedIn and shows the float window.
        assertTrue(core.loggedIn && FloatWindowManager.getInstance().isFloatWindowShowing());
        // The LoginDialog stays up after login, with a welcome text ending in the guest account
        // name.
        TextView welcome = (TextView) showing(LoginDialog.class).findViewById(ResourcesUtils.getID("tr_welcome_text", activity));
        assertTrue(welcome.getText().toString(), welcome.getText().toString().endsWith(guest));

        // Dismissed so later showing lookups cannot find this dialog.
        showing(LoginDialog.class).dismiss();
        int accounts = PlatformServer.accounts.size();
        // The second login reuses the saved device type: no chooser, the same token and no new
        // server account.
        core.userLogin(activity);
        r = await(2001);
        assertNull(showing(LoginTypeDialog.class));
        assertEquals(PlatformServer.accounts.get(guest).get("token"), r.data);
        assertEquals(accounts, PlatformServer.accounts.size());
    }

    @Test
    public void accountLoginFailuresReturnToChooserAndSavedAccountIsReused() throws Exception {
        // nanoTime keeps the name unique among accounts registered by other tests.
        String act = "player" + System.nanoTime();
        PlatformServer.register(act, "secret1", "p@example.com");
        core.userLogin(activity);
        accountLogin(act, "wrong");
        // A wrong password returns to the chooser, shows the server's message as a toast and
        // leaves the user logged out.
        waitFor(LoginTypeDialog.class);
        assertEquals("account or password error", ShadowToast.getTextOfLatestToast());
        assertFalse(core.loggedIn);

        // Choosing Google also returns to the chooser without logging in.
        chooseType("tr_login_google");
        waitFor(LoginTypeDialog.class);
        assertFalse(core.loggedIn);

        accountLogin(act, "secret1");
        SDKResult r = await(2001);
        assertEquals(PlatformServer.accounts.get(act).get("token"), r.data);
        // The account is saved in LoginCache; the next userLogin reuses it and gets the same token
        // without the chooser.
        assertEquals(act, LoginCache.getInstance().getLoginDate().getAccount());

        showing(LoginDialog.class).dismiss();
        core.userLogin(activity);
        assertEquals(r.data, await(2001).data);
        assertNull(showing(LoginTypeDialog.class));
    }

    @Test
    public void logoutAndSwitch() throws Exception {
        // Switching before any login answers 2005.
        core.userSwitch(activity);
        assertEquals("please login", await(2005).msg);

        core.userLogin(activity);
        chooseType("tr_login_device");
        await(2001);
        showing(LoginDialog.class).dismiss();
        // Logout answers 2010 and clears both loggedIn and the float window.
        core.userLogout();
        assertEquals("logout success", await(2010).msg);
        assertFalse(core.loggedIn || FloatWindowManager.getInstance().isFloatWindowShowing());
        core.userLogin(activity);
        chooseType("tr_login_device");
        await(2001);
        showing(LoginDialog.class).dismiss();

        // Switch answers 2004, logs out the same way and opens the chooser again; the device login
        // chosen there is reused by the next userLogin.
        core.userSwitch(activity);
        assertEquals("switch success", await(2004).msg);
        assertFalse(core.loggedIn || FloatWindowManager.getInstance().isFloatWindowShowing());
        waitFor(LoginTypeDialog.class);
        chooseType("tr_login_device");
        await(2001);
        showing(LoginDialog.class).dismiss();
        core.userLogin(activity);
        await(2001);
        assertNull(showing(LoginTypeDialog.class));
    }

    @Test
    public void passwordResetShowsNewPasswordThatThenLogsIn() throws Exception {
        // Registered with a known email so the reset can be checked against the server's stored
        // values.
        String act = "reset" + System.nanoTime();
        PlatformServer.register(act, "old", "r@example.com");
        core.userLogin(activity);
        chooseType("tr_login_account");
        click(showing(LoginDialog.class), "tr_forget_pwd");
        ResetPwdDialog reset = showing(ResetPwdDialog.class);

        // Input checks run in order, an empty account and then a malformed email, each answered by
        // a toast.
        click(reset, "tr_send_code");
        assertEquals(ResourcesUtils.getString("turing_sdk_account_empty", activity), ShadowToast.getTextOfLatestToast());
        type(reset, "tr_input_account_et", act);
        type(reset, "tr_input_email_et", "r@example");
        click(reset, "tr_send_code");
        assertEquals(ResourcesUtils.getString("turing_sdk_input_right_email", activity), ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong email goes to the server, whose mismatch message arrives
        // asynchronously, so the toast is polled; no reset code is stored.
        type(reset, "tr_input_email_et", "other@example.com");
        click(reset, "tr_send_code");
        for (int i = 0; i < 500 && !"account and email do not match".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(PlatformServer.resetCodes.get(act));

        type(reset, "tr_input_email_et", "r@example.com");
        click(reset, "tr_send_code");
        String sent = ResourcesUtils.getString("turing_sdk_text_send_success", activity);
        // Polls for the send-success toast; the server then holds a code for the account.
        for (int i = 0; i < 500 && !sent.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String code = PlatformServer.resetCodes.get(act);
        assertTrue(code != null);

        // Confirming without a code only toasts and leaves the stored code unchanged.
        click(reset, "tr_confirm_btn");
        assertEquals(ResourcesUtils.getString("turing_sdk_code_empty", activity), ShadowToast.getTextOfLatestToast());
        assertEquals(code, PlatformServer.resetCodes.get(act));
        type(reset, "tr_input_code_et", code);
        click(reset, "tr_confirm_btn");
        // The correct code makes the server set a new password, shown with the account name in
        // NewPasswordDialog.
        waitFor(NewPasswordDialog.class);
        String pwd = PlatformServer.accounts.get(act).get("pwd");
        NewPasswordDialog shown = showing(NewPasswordDialog.class);
        assertTrue(((TextView) shown.findViewById(ResourcesUtils.getID("tr_new_pwd_tv", activity))).getText().toString().endsWith(pwd));
        assertTrue(((TextView) shown.findViewById(ResourcesUtils.getID("tr_account_tv", activity))).getText().toString().endsWith(act));
        // Confirming returns to LoginDialog, where the new password logs in and yields the
        // account's token.
        click(shown, "tr_confirm_btn");

        LoginDialog login = showing(LoginDialog.class);
        type(login, "tr_input_account_et", act);
        type(login, "tr_input_pwd_et", pwd);
        click(login, "tr_login_btn");
        String token = await(2001).data;
        assertEquals(PlatformServer.accounts.get(act).get("token"), token);
    }

    @Test
    public void exitDialogCancelDoesNothingAndConfirmSends1003FinishesAndExits() throws Exception {
        core.showExitDialog(activity);
        // Cancel only dismisses the dialog; the activity keeps running.
        click(showing(ExitDialog.class), "tr_cancel");
        assertNull(showing(ExitDialog.class));
        assertFalse(activity.isFinishing());

        // Back returns false and opens the exit dialog again.
        assertFalse(core.onKeyDown(activity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        final int[] exitStatus = {-1};
        // Intercepts System.exit: checkExit records the status and throws so the test JVM keeps
        // running, and the empty checkPermission allows every other check, including removing this
        // manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit trapped");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // Confirm calls System.exit(0), whose SecurityException comes out of the click.
            click(showing(ExitDialog.class), "tr_confirm_btn");
        } catch (SecurityException expected) {
            assertEquals("exit trapped", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        // The 1003 result and the finish are recorded before the exit call interrupted the click.
        assertEquals("exit Game", await(1003).msg);
        assertTrue(activity.isFinishing());
    }
}
