/*
 * Sends debug, info and error messages to the Android log, with each level switched by a static
 * flag. The tag is the fixed prefix glued directly to the caller's tag, e.g. "AccountSDK" plus
 * "BBKCloud.DeviceInfo". Debug output is on only when the log-control system property equals
 * "yes".
 */
package com.vivo.device;

import android.util.Log;

public class AccountLogger {
    static String tagPrefix = "AccountSDK";

    static boolean verboseEnabled = true;
    static boolean debugEnabled = SystemPropertyUtil.get("persist.sys.log.ctrl", "no").equals("yes");
    static boolean infoEnabled = true;
    static boolean warnEnabled = true;
    static boolean errorEnabled = true;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tagPrefix + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tagPrefix + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tagPrefix + tag, msg);
        }
    }
}
