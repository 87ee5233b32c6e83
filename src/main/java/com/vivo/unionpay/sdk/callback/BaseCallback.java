/*
 * exec parses commandData and hands the object to the subclass's onCommand. Data that is not a
 * JSON object is logged under the subclass's simple name and dropped, so onCommand never sees it.
 */
package com.vivo.unionpay.sdk.callback;

import android.content.Context;

import com.vivo.unionpay.util.Log2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one server command; its data is a JSON object. Runs on the main thread.
 */
public abstract class BaseCallback {

    public void exec(Context context, String commandData) {
        try {
            onCommand(context, new JSONObject(commandData));
        } catch (JSONException e) {
            Log2.error(getClass().getSimpleName(), "bad command data: " + commandData);
        }
    }

    protected abstract void onCommand(Context context, JSONObject data);
}
