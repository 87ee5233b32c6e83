/*
 * showShort and showLong differ only in duration; when TSdkCore holds no activity, the message is
 * silently dropped. Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.widget.Toast;

import com.brabevio.sdk.oversea.core.core.TSdkCore;

/**
 * Toasts on the game's activity, the one TSdkCore holds.
 */
public class ToastUtils {

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        if (TSdkCore.getInstance().activity != null) {
            Toast.makeText(TSdkCore.getInstance().activity, msg, duration).show();
        }
    }
}
