/*
 * Keeps one LoginDate in memory and as Gson JSON under "login_date" in the "tr_sdk_config"
 * preferences. The first read fills the memory copy from preferences, and saves update both. The
 * methods are synchronized so the two copies change together.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.google.gson.Gson;

/**
 * The last logged-in account (no password), kept in preferences so a later start can log in with
 * the saved uid and token.
 */
public class LoginCache {

    private static final String KEY_LOGIN = "login_date";

    private static LoginCache instance;

    private LoginDate loginDate;

    private LoginCache() {
    }

    public static synchronized LoginCache getInstance() {
        if (instance == null) {
            instance = new LoginCache();
        }
        return instance;
    }

    public synchronized void saveLoginDate(LoginDate date) {
        loginDate = date;
        new PreferenceHelper("tr_sdk_config").putString(KEY_LOGIN, new Gson().toJson(date));
    }

    public synchronized LoginDate getLoginDate() {
        // An empty stored string means nothing was saved, so null is returned and preferences are
        // read again on the next call.
        if (loginDate == null) {
            String json = new PreferenceHelper("tr_sdk_config").getString(KEY_LOGIN, "");
            if (!TextUtils.isEmpty(json)) {
                loginDate = new Gson().fromJson(json, LoginDate.class);
            }
        }
        return loginDate;
    }
}
