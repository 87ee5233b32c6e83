package com.vivo.unionpay.login.callback;

public interface TokenRefreshCallback {
    /**
     * 获取openToken成功
     *
     * @param openId    openId
     * @param openToken openToken
     */
    void onSuccess(String openId, String openToken);

    /**
     * 获取openToken失败
     */
    void onFailed(int code, String msg);
}
