/*
 * Passes the pay result to UnionManager.onPayResult. An absent returnCode becomes -1, and absent
 * or null order numbers become "", so onPayResult never gets null for them.
 */
package com.vivo.unionpay.sdk.callback;

import android.content.Context;

import com.vivo.unionpay.sdk.UnionManager;
import com.vivo.unionpay.util.JsonUtils;

import org.json.JSONObject;

/**
 * 10002: pay result {"returnCode": 100 paid / 101 cancelled / 102 failed, "outTradeNo", "channelOrderNo"}.
 */
public class PayCallback extends BaseCallback {

    @Override
    protected void onCommand(Context context, JSONObject data) {
        UnionManager.getInstance().onPayResult(JsonUtils.getInt(data, "returnCode"),
                JsonUtils.getString(data, "outTradeNo"), JsonUtils.getString(data, "channelOrderNo"));
    }
}
