/*
 * Answers the pay app's login request by showing the login dialog over the activity UnionManager
 * reports as current. With no such activity, the request is logged and dropped, and nothing is
 * sent back.
 */
package com.vivo.unionpay.sdk.callback;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionpay.sdk.UnionManager;
import com.vivo.unionpay.util.Log2;

import org.json.JSONObject;

/**
 * 10001: the pay app asks the game to log in with the system account.
 */
public class LoginCallback extends BaseCallback {

    @Override
    protected void onCommand(Context context, JSONObject data) {
        Activity activity = UnionManager.getInstance().getCurrentActivity();
        if (activity == null) {
            Log2.error("LoginCallback", "no resumed activity to log in from");
            return;
        }
        UnionManager.getInstance().showLoginDialog(activity);
    }
}
