/*
 * Keeps one random UUID per installation. The first construction generates it and saves it under
 * "uuid" in the vivo_union_identity preferences; later constructions, in this process or a later
 * one, read it back. Clearing app data yields a new id.
 */
package com.vivo.unionpay.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per installation and kept in the app's preferences.
 */
public class DeviceIdentity {

    private static DeviceIdentity instance;
    private final String uuid;

    private DeviceIdentity(Context context) {
        SharedPreferences sp = context.getSharedPreferences("vivo_union_identity", Context.MODE_PRIVATE);
        String saved = sp.getString("uuid", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value.
            sp.edit().putString("uuid", saved).apply();
        }
        uuid = saved;
    }

    public static synchronized DeviceIdentity getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the static instance never keeps a caller's
            // activity alive.
            instance = new DeviceIdentity(context.getApplicationContext());
        }
        return instance;
    }

    public String getUuid() {
        return uuid;
    }
}
