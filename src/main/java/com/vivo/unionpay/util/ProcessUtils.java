/*
 * Reads process and device facts. The process name comes from matching this process's pid in the
 * activity manager's running-process list, and the region comes from a system property with "" as
 * the default.
 */
package com.vivo.unionpay.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.vivo.device.SystemPropertyUtil;

import java.util.List;

public class ProcessUtils {

    /**
     * Name of the current process, or "" when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and the list can leave this process out. Both
        // cases fall through to "" rather than null.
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
        return SystemPropertyUtil.get("ro.product.country.region", "");
    }
}
