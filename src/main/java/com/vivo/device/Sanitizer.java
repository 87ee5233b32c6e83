package com.vivo.device;

public class Sanitizer {

    /**
     * If log is null, toString throws and the result stays empty. replaceAll takes regex patterns.
     */
    public static String sanitize(Object log) {
        String o = "";
        try {
            o = log.toString();
            o = o.replaceAll("token", "m_m");
            o = o.replaceAll("openid", "iopen");
        } catch (Exception ex) {
        }
        return o;
    }
}
