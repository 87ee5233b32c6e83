/*
 * Starts the pay app's UnionActivity from the game's activity with an explicit intent that carries
 * the jump type and the order map as JSON. The map's entries are copied into params at
 * construction, so later changes to the caller's map are not sent.
 */
package com.vivo.unionpay.sdk.callback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.vivo.unionpay.util.Log2;

import java.util.Map;

/**
 * Opens the pay app's page from the game's activity: type 1 pays with "payType", type 2 with the
 * plain order map. The pay app answers through the command callback (10003, 10002).
 */
public class JumpCommand extends BaseCommand {

    private final Activity activity;
    private final int type;

    public JumpCommand(Activity activity, int type, Map<String, String> params) {
        this.activity = activity;
        this.type = type;
        this.params.putAll(params);
    }

    @Override
    public int getCommandId() {
        return 20004;
    }

    public void launch() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.unionpay", "com.vivo.unionpay.ui.UnionActivity"));
        intent.putExtra("type", type);
        intent.putExtra("params", encodeParams());
        // A failed start, such as ActivityNotFoundException when nothing matches the component, is
        // only logged. The caller gets neither an exception nor a callback.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log2.error("JumpCommand", "launch failed: " + e.getMessage());
        }
    }
}
