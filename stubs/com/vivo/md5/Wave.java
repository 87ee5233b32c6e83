// Stands in for the closed vivo signing library com.vivo.md5.Wave (not available): signs with
// HMAC-MD5 under a fixed key, over the full request URL or over the sorted non-empty field values.
package com.vivo.md5;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Wave {
    private static final String KEY = "vivo-account-sign";

    public static String b(Context context, String url) {
        return hmac(url);
    }

    public static String b(Context context, ArrayList<String> values) {
        ArrayList<String> sorted = new ArrayList<String>();
        for (String value : values) {
            if (value != null && value.length() > 0) {
                sorted.add(value);
            }
        }
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String value : sorted) {
            sb.append(value).append('&');
        }
        return hmac(sb.toString());
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacMD5"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
