/*
 * A two-step reset: the presenter sends a code and then resets, and the view hears of each step's
 * success or gets a message.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.contract;

public interface ResetPwdContract {

    interface ResetPwdView {
        void showMessage(String tip);

        void onResetSuccess(String account, String newPwd);

        void onSendCodeSuccess();
    }

    interface ResetPwdPresenter {
        void sendCode(String account, String email);

        void resetPassword(String account, String email, String code);
    }
}
