/*
 * Static debug and error logging behind one global switch. Each message passes through format,
 * which can prefix the calling thread and code location and can wrap the text in a box. Config's
 * setters write the same static fields the log methods read, so a change affects every later call
 * in the process.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.util.Log;

public class LogUtils {

    private static boolean logEnabled = true;
    private static String tag = "turing";
    private static boolean saveToFile = false;
    private static boolean showBorder = false;
    private static boolean showHeader = false;

    public static void d(String msg) {
        // Uses whatever tag Config last set.
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, format(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, format(msg));
        }
    }

    private static String format(String msg) {
        StringBuilder sb = new StringBuilder();
        if (showHeader) {
            // Frame 0 is format itself; skipping LogUtils frames reaches the first outside caller.
            StackTraceElement[] trace = new Throwable().getStackTrace();
            int i = 0;
            // The length - 1 bound keeps the index inside the array even if every frame belongs to
            // LogUtils.
            while (i < trace.length - 1 && trace[i].getClassName().equals(LogUtils.class.getName())) {
                i++;
            }
            sb.append("[").append(Thread.currentThread().getName()).append("] ").append(trace[i]).append("\n");
        }
        sb.append(msg);
        // With a border, each line gets a "│ " prefix between top and bottom rules; for example,
        // "hi" becomes "┌────────", "│ hi", "└────────" on three lines.
        return showBorder ? "┌────────\n│ " + sb.toString().replace("\n", "\n│ ") + "\n└────────" : sb.toString();
    }

    /**
     * Holds no state of its own; each setter changes the global static field and returns this for
     * chaining.
     */
    public static class Config {

        public Config setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Config setTag(String t) {
            tag = t;
            return this;
        }

        public Config setSaveToFile(boolean save) {
            saveToFile = save;
            return this;
        }

        public Config setShowBorder(boolean border) {
            showBorder = border;
            return this;
        }

        public Config setShowHeader(boolean header) {
            showHeader = header;
            return this;
        }

        @Override
        public String toString() {
            // Reports the current global values, not values captured at construction.
            return "LogUtils.Config{logEnabled=" + logEnabled + ", tag=" + tag + ", saveToFile=" + saveToFile
                    + ", showBorder=" + showBorder + ", showHeader=" + showHeader + "}";
        }
    }
}
