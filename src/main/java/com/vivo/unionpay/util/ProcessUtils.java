package com.vivo.unionpay.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    /**
     * Name of the current process, or "" when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    /**
     * Device region from the system properties ("IN", "ID", ...), or "" when unset.
     */
    public static String getRegion() {
        String region = getSystemProperty("ro.product.country.region");
        if (TextUtils.isEmpty(region)) {
            region = getSystemProperty("ro.product.customize.bbk");
        }
        return region;
    }

    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Log2.debug("ProcessUtils", "getSystemProperty " + key + " failed: " + e);
            return "";
        }
    }
}
