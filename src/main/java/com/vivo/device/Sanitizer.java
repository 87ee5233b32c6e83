/*
 * Masks the words "token" and "openid" in an object's text. A null or failing input gives an empty
 * string.
 */
package com.vivo.device;

public class Sanitizer {

    public static String sanitize(Object log) {
        String text = "";
        try {
            text = log.toString();
            text = text.replaceAll("token", "m_m");
            text = text.replaceAll("openid", "iopen");
        } catch (Exception ex) {
        }
        return text;
    }
}
