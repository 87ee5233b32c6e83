/*
 * Thin wrapper over one named SharedPreferences file in private mode. Its getters return the given
 * default for a missing key, and each setter opens its own editor and saves one value with
 * apply().
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevio.sdk.oversea.core.core.TSdkCore;

import java.util.Map;
import java.util.Set;

public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(String name) {
        // Uses TSdkCore's activity field, so that field must be set before this constructor runs.
        this(TSdkCore.getInstance().activity, name);
    }

    public PreferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public Set<String> getStringSet(String key, Set<String> def) {
        return preferences.getStringSet(key, def);
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }
}
