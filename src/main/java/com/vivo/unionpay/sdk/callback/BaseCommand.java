/*
 * Base for commands to the pay app. Subclasses give the id and fill params, and encodeParams turns
 * the whole map into one JSON object string.
 */
package com.vivo.unionpay.sdk.callback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A command for the pay app: an id and its parameters, sent as a JSON object.
 */
public abstract class BaseCommand {

    protected final Map<String, String> params = new HashMap<>();

    public abstract int getCommandId();

    public String encodeParams() {
        return new JSONObject(params).toString();
    }
}
