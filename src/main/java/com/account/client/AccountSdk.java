/*
 * A lazily created process-wide singleton whose init only logs the Context's package name through
 * AccountLogger. getInstance is synchronized, so concurrent first calls share one instance.
 */
package com.account.client;

import android.content.Context;

import com.vivo.device.AccountLogger;

public class AccountSdk {
    private static AccountSdk instance;

    private AccountSdk() {
    }

    public static synchronized AccountSdk getInstance() {
        if (instance == null) {
            instance = new AccountSdk();
        }
        return instance;
    }

    public void init(Context context) {
        AccountLogger.info("AccountSdk", "init " + context.getPackageName());
    }
}
