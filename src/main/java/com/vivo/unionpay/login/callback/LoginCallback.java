/*
 * Callbacks through which AccountManager2 reports login results, errors and completion of the
 * login page.
 */
package com.vivo.unionpay.login.callback;

public interface LoginCallback {
    void onLoginResult(boolean success);

    void onSuccess(String openId, String openToken);

    void onError(int code);

    /**
     * 结束
     */
    void onFinish();
}
