/*
 * Forwards the jump status to UnionManager.onStatus. JsonUtils.getInt turns an absent or
 * non-numeric status into -1, which falls among the failed values.
 */
package com.vivo.unionpay.sdk.callback;

import android.content.Context;

import com.vivo.unionpay.sdk.UnionManager;
import com.vivo.unionpay.util.JsonUtils;

import org.json.JSONObject;

/**
 * 10003: status of the jump {"status": 0 paid / 1 cancelled / other failed}.
 */
public class JumpCallback extends BaseCallback {

    @Override
    protected void onCommand(Context context, JSONObject data) {
        UnionManager.getInstance().onStatus(JsonUtils.getInt(data, "status"));
    }
}
