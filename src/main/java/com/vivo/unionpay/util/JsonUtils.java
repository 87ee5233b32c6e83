/*
 * Null-free readers for org.json values: strings default to "" and ints to -1.
 */
package com.vivo.unionpay.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * An absent key or JSON null gives "".
     */
    public static String getString(JSONObject json, String key) {
        // Checked first because optString would turn a JSON null into the text "null".
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * An absent or non-numeric value gives -1.
     */
    public static int getInt(JSONObject json, String key) {
        return json.optInt(key, -1);
    }
}
