/*
 * Carries one result to a TSdkCallback as a numeric code plus string data and message, all public
 * and mutable.
 */
package com.brabevio.sdk.oversea.core.api;

public class SDKResult {

    public int code;
    public String data;
    public String msg;

    public SDKResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "SDKResult{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
