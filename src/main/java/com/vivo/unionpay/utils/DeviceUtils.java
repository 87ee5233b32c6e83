/*
 * Reads the IMEI, using getImei on API 26 and above and getDeviceId below that, where getImei does
 * not exist. A missing permission or any other exception is logged at debug level and gives "".
 */
package com.vivo.unionpay.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vivo.unionpay.util.Log2;

public class DeviceUtils {

    /**
     * The IMEI, or "" when the system does not give it to this app.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log2.debug("DeviceUtils", "getImei failed: " + e);
            return "";
        }
    }
}
