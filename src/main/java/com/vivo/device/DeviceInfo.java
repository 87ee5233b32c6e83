/*
 * Collects display size, density, status bar height, physical screen diagonal, ROM version parts
 * and the app's version code and name into static fields. init must run first, because it stores
 * the context that computeScreenInches reads. Each lookup in init falls back to fixed values or
 * leaves earlier values in place when it fails. The app version is loaded at the end of init
 * through AppVersion, and getApkVersionCode loads it lazily if it is still unset.
 */
package com.vivo.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

public class DeviceInfo {

    private static String romVersion;
    private static String romPrefix;
    private static String romSuffix;
    private static Context appContext;
    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static int statusBarHeight;
    private static double screenInches;

    private static int versionCode = -1;
    private static String versionName = "0";
    /**
     * Computes the screen's diagonal size in inches.
     *
     * @return the size in inches
     */
    private static double computeScreenInches() {
        // Divides the real pixel count on each axis by that axis's dpi and takes the hypotenuse,
        // e.g. 1080 by 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, sqrt(7.29 + 34.2225),
        // about 6.44.
        final Context context = appContext;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获得屏幕分辨率
        final Point point = new Point();
        // If getRealSize throws, the point stays at 0 by 0, so the method returns 0.
        try {
            windowManager.getDefaultDisplay().getRealSize(point);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //获得屏幕显示信息
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //X轴英寸数的平方
        final double x = Math.pow(point.x / dm.xdpi, 2);
        //Y轴英寸数的平方
        final double y = Math.pow(point.y / dm.ydpi, 2);
        //返回对角线长度
        return Math.sqrt(x + y);
    }

    public static void init(Context context) {
        // Must be assigned before computeScreenInches runs, because that method reads appContext
        // rather than taking a parameter.
        appContext = context;
        Resources resources = context.getResources();
        try {
            screenWidth = resources.getDisplayMetrics().widthPixels;
            screenHeight = resources.getDisplayMetrics().heightPixels;
            density = resources.getDisplayMetrics().density;

            screenInches = computeScreenInches();
        } catch (Exception ex) {
            AccountLogger.error("BBKCloud.DeviceInfo", "get Resource is null or getDisplaymetrics is null");
            // Every value in this block is overwritten together, so a failure at any step leaves
            // 720 by 1080, density 2 and 5.0 inches, never a mix.
            screenWidth = 720;
            screenHeight = 1080;
            density = 2;

            screenInches = 5.0;
        }
        // Reset first so a failed lookup below leaves 0 instead of a value from an earlier init.
        statusBarHeight = 0;
        try {
            // Reads the integer resource id of the platform's internal status_bar_height dimension
            // by reflection, then resolves it to pixels; a missing class or field lands in the
            // catch.
            statusBarHeight = resources.getDimensionPixelSize((int) ReflectUtil.getStaticField("com.android.internal.R$dimen", "status_bar_height"));  //整形参数
        } catch (Exception ex) {
            AccountLogger.error("BBKCloud.DeviceInfo", "Status Bar Height: get failed");
        }

        String version = SystemPropertyUtil.get("ro.vivo.product.version", null);
        // When the property lookup yields null, the ROM fields keep whatever they held before,
        // which is null on the first call.
        if (version != null) {
            romVersion = version;
            try {
                // Expects at least three parts, e.g. "A_B_C" gives prefix "A" and suffix "C". With
                // fewer parts romPrefix is still set but indexing parts[2] throws, which is caught
                // and leaves romSuffix unchanged.
                String[] parts = version.split("_");
                romPrefix = parts[0];
                romSuffix = parts[2];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppVersion.loadVersion(context);
    }

    public static String getCountryCode() {
        // The region property is preferred, and the default locale's country is passed as the
        // fallback.
        return SystemPropertyUtil.get("ro.product.country.region", Locale.getDefault().getCountry());
    }

    public static String getApkVersionCode(Context context) {
        // -1 marks "not loaded yet"; if loading fails the field stays -1, so the result is "-1"
        // and every call retries the load.
        if (versionCode == -1) {
            AppVersion.loadVersion(context);
        }
        return String.valueOf(versionCode);
    }

    public static class AppVersion {
        /**
         * Writes the enclosing class's static versionCode and versionName; a missing package or a
         * null PackageManager leaves both unchanged.
         */
        protected static void loadVersion(Context context) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        versionCode = packageInfo.versionCode;
                        versionName = packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
