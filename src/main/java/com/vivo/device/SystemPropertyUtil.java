/*
 * Reads an Android system property by reflection on the hidden
 * android.os.SystemProperties.get(String) and returns def when the lookup fails or yields null or
 * an empty string.
 */
package com.vivo.device;

import java.lang.reflect.Method;

public class SystemPropertyUtil {

    public static String get(String key, String def) {
        String value = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (Exception e) {
            // Failures are only printed; control then falls through to the default.
            e.printStackTrace();
        }
        if (value == null || value.length() == 0) {
            value = def;
        }
        return value;
    }
}
