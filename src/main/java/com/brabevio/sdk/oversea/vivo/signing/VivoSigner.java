/*
 * Produces the MD5 signature for a Vivo pay request. sign first removes empty values and the sign
 * and signType keys, then joins the rest as key=value pairs sorted by key and separated by &. It
 * adds "&" and the MD5 hex of the secret, then returns the MD5 hex of that whole string.
 */
package com.brabevio.sdk.oversea.vivo.signing;

import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivoSigner {
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String md5Hex(String content) {
        // Null, empty or whitespace-only content gives "" instead of a hash.
        if (content == null || content.trim().equals(""))
            return "";

        try {
            // The content is hashed as UTF-8 bytes, and any exception leads to "".
            byte[] hash = MessageDigest.getInstance("md5").digest(content.getBytes("UTF-8"));
            return toHex(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For example {b=2, a=1, sign=x} becomes "a=1&b=2", then "a=1&b=2&" plus md5Hex(key), and that
     * string is hashed again. An empty or whitespace-only key adds nothing after the "&".
     */
    public static String sign(Map<String, String> params, String key) {
        Map<String, String> paramsToSigning = filterParams(params);
        String stringA = buildQuery(paramsToSigning, true, false);
        LogUtils.d("vivo得到待签名字符串" + stringA);
        String stringB = md5Hex(key);
        String signStr = stringA + "&" + stringB;
        return md5Hex(signStr);
    }

    /**
     * Keys are sorted by natural String order, which is case-sensitive, so "Z" comes before "a".
     * No & is added after the last pair.
     */
    private static String buildQuery(Map<String, String> params, boolean sort, boolean encodeValue) {
        List<String> keys = new ArrayList<>(params.keySet());
        if (sort)
            Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        String key = "", value = "";
        for (int i = 0; i < keys.size(); i++) {
            key = keys.get(i);
            value = params.get(key);
            if (encodeValue) {
                try {
                    // A failed encode leaves the value unchanged.
                    value = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (i == keys.size() - 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        return sb.toString();
    }


    private static String toHex(byte[] bytes) {

        char[] chars = new char[bytes.length * 2];
        int k = 0;
        for (byte b : bytes) {
            // The high nibble is written first; the & 0xf mask keeps the index inside 0 to 15
            // after the sign-extending shift.
            chars[k++] = HEX_CHARS[b >>> 4 & 0xf];
            chars[k++] = HEX_CHARS[b & 0xf];
        }
        return new String(chars);
    }


    private static Map<String, String> filterParams(Map<String, String> source) {
        Map<String, String> paramsToSigning = new HashMap<String, String>();
        // A null or empty source gives an empty map, so signing then hashes only "&" and the key
        // digest.
        if(source == null || source.size()<=0)
        {
            return paramsToSigning;
        }
        for (String key : source.keySet()) {
            String value = source.get(key);
            // Null and empty values are dropped, as are keys equal to sign or signType in any
            // letter case.
            if (value != null && !value.equals("") && !key.equalsIgnoreCase("sign")
                    && !key.equalsIgnoreCase("signType")) {
                paramsToSigning.put(key, value);
            }

        }
        return paramsToSigning;
    }
}
