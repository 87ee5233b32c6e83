package com.account.client;

import android.content.Context;

import com.vivo.device.AccountLogger;

public class AccountSdk {
    private static AccountSdk instance;
    private Context appContext;

    public static synchronized AccountSdk getInstance() {
        if (instance == null) {
            instance = new AccountSdk();
        }
        return instance;
    }

    public void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            AccountLogger.info("AccountSdk", "init " + appContext.getPackageName());
        }
    }
}
