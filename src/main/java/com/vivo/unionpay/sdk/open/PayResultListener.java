package com.vivo.unionpay.sdk.open;

/**
 * 支付结果回调
 */
public interface PayResultListener {
    /**
     * 支付结果
     *
     * @param status   支付状态码
     * @param msg      支付状态信息
     * @param signMsg  签名信息
     */
    void onResult(int status, String msg, String signMsg);
}
