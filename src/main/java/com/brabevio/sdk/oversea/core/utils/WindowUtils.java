/*
 * Caches the default display's metrics in public static fields; they stay zero until init runs and
 * are only refreshed by calling init again, for example after rotation.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class WindowUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    // Keeps the game window's size and density for the SDK's own windows.
    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
