/*
 * Names the active network's type. It returns "none" when no network is active or connected, or
 * when the lookup throws; otherwise it returns the type name in lower case.
 */
package com.vivo.unionpay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.unionpay.util.Log2;

import java.util.Locale;

public class NetworkInfoUtils {

    /**
     * "wifi", "mobile" (etc., the type name in lower case) or "none".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Locale.US keeps the lowering independent of the device locale; under a Turkish
            // locale, "MOBILE" would become "mobıle" with a dotless i.
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            Log2.debug("NetworkInfoUtils", "getNetworkType failed: " + e);
            return "none";
        }
    }
}
