/*
 * Builds one string from a parameter map, independent of the HashMap's iteration order. For
 * example, {b=2, a=1} gives "a=1&b=2", and an empty map gives "". Keys and values are appended as
 * they are, without URL encoding.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ParamSerializer {

    // Keys in ascending order as "k1=v1&k2=v2"; this string is what the request sign is made from.
    public String serialize(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts by String.compareTo, so uppercase keys come before
        // lowercase ones; a null key throws here.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }
}
