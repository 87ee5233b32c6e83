/*
 * Passes the pay app's install outcome to UnionManager.handlePackageStatus. A missing or
 * non-numeric requestId arrives as -1, and a missing success arrives as false.
 */
package com.vivo.unionpay.sdk.callback;

import android.content.Context;

import com.vivo.unionpay.sdk.UnionManager;
import com.vivo.unionpay.util.JsonUtils;

import org.json.JSONObject;

/**
 * 10005: outcome of an install started from the install prompt {"requestId", "success"}.
 */
public class InstallCallback extends BaseCallback {

    @Override
    protected void onCommand(Context context, JSONObject data) {
        UnionManager.getInstance().handlePackageStatus(JsonUtils.getInt(data, "requestId"), data.optBoolean("success"));
    }
}
