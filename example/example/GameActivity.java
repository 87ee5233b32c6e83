/*
 * Runs the game side of the SDK. onCreate sets the theme, then initialises the shared TSdkCore
 * singleton with this Activity, the product id, the name "example" and the printing callback. The
 * lifecycle, permission, activity-result and key hooks each pass their arguments on to TSdkCore or
 * TLCallbackManager.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.callback.TLCallbackManager;
import com.brabevio.sdk.oversea.core.core.TSdkCore;

/**
 * An example game's main Activity: it starts the SDK and forwards its callbacks to it, as a game must,
 * and prints every result that reaches the game.
 */
public class GameActivity extends Activity {

    public static final int PRODUCT_ID = 1001;

    /**
     * Public so that GameHost can pass the same printer to later SDK calls such as getRegion.
     */
    public final TSdkCallback callback = new TSdkCallback() {
        @Override
        public void onResult(SDKResult result) {
            System.out.println("SDKResult code=" + result.code + " data=" + result.data + " msg=" + result.msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK's dialogs are AppCompat dialogs, so the game's Activity needs an AppCompat theme.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the Activity is already created when the SDK receives it.
        TSdkCore.getInstance().init(this, PRODUCT_ID, "example", callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TSdkCore.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the Activity's own teardown runs.
        TSdkCore.getInstance().onDestory();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TSdkCore.getInstance().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit order: super.onKeyDown runs only when the SDK returns true, so a false
        // from the SDK means the key counts as unhandled and the default handling is skipped.
        return TSdkCore.getInstance().onKeyDown(this, keyCode, event) && super.onKeyDown(keyCode, event);
    }
}
