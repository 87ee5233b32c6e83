package com.vivo.unionpay.sdk.open;

/**
 * Receives status codes for a pay call made through UnionPayApi.
 */
public interface StatusListener {

    /**
     * get the status
     * @param status status code
     */
    void onStatus(int status);
}
