/*
 * Shows a progress dialog while AccountManager2 logs in from the given activity, then reports
 * through UnionManager.onPayResult. Success reports code 100 with openId and openToken; an error
 * reports the error code with two empty strings. startLogin shows the dialog before the login
 * starts, so it is visible at once. Every ending callback dismisses it, except a failed saved
 * login, which keeps it up while the login page is opened.
 */
package com.vivo.unionpay.sdk.login;

import android.app.Activity;
import android.app.ProgressDialog;

import com.vivo.unionpay.login.callback.LoginCallback;
import com.vivo.unionpay.login.manager.AccountManager2;
import com.vivo.unionpay.sdk.LocaleStrings;
import com.vivo.unionpay.sdk.UnionManager;

/**
 * Waits while the system account logs in; the result reaches the game's listener as
 * 100 (openId, openToken) or the error code.
 */
public class LoginDialog extends ProgressDialog {

    private final Activity activity;

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setMessage(LocaleStrings.getLocalizedString("n"));
        // Not cancellable, so back presses and outside taps cannot close it; only the callbacks
        // below dismiss it.
        setCancelable(false);
    }

    public void startLogin() {
        show();
        AccountManager2.getInstance().login(activity, new LoginCallback() {
            @Override
            public void onLoginResult(boolean success) {
                // the saved login has expired: the user signs in again, the callback is kept
                if (!success) {
                    AccountManager2.getInstance().openLoginPage(activity);
                }
            }

            @Override
            public void onSuccess(String openId, String openToken) {
                // Dismissed before reporting, so the dialog is gone by the time the game's
                // listener runs.
                dismiss();
                UnionManager.getInstance().onPayResult(100, openId, openToken);
            }

            @Override
            public void onError(int code) {
                dismiss();
                UnionManager.getInstance().onPayResult(code, "", "");
            }

            @Override
            public void onFinish() {
                // onFinish also dismisses. Dialog.dismiss does nothing on a dialog that is no
                // longer showing, so following onSuccess or onError with onFinish adds nothing.
                dismiss();
            }
        });
    }
}
