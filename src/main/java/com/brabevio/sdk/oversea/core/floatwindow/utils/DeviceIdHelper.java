/*
 * Supplies device identifiers for the given Activity. getDeviceId prefers the system ANDROID_ID
 * and otherwise creates and stores a random id. getImei tries the telephony device id before
 * falling back to getDeviceId. The stored id lives in the "tr_sdk_config" preferences, so it
 * survives restarts but not a clearing of app data.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdHelper {

    private final Activity activity;

    public DeviceIdHelper(Activity activity) {
        this.activity = activity;
    }

    // ANDROID_ID, or a random id kept in "tr_sdk_config" when the device gives none.
    public String getDeviceId() {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The stored value is consulted only when ANDROID_ID is null or empty; whenever ANDROID_ID
        // is available it wins over any stored id.
        if (TextUtils.isEmpty(id)) {
            PreferenceHelper preference = new PreferenceHelper(activity, "tr_sdk_config");
            id = preference.getString("device_id", "");
            if (TextUtils.isEmpty(id)) {
                // A random UUID with its four hyphens removed, leaving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                preference.putString("device_id", id);
            }
        }
        return id;
    }

    // The IMEI needs READ_PHONE_STATE and is closed to apps from Android 10; the device id stands in then.
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei() {
        String imei = null;
        // Without the permission the telephony call is never made and the device id is returned.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            try {
                imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(imei) ? getDeviceId() : imei;
    }
}
