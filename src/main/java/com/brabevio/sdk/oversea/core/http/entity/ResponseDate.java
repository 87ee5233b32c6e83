/*
 * Immutable platform reply. ret is the status, which callers treat as success when it is 1; date
 * carries the payload as a string, such as a JSON object or array; msg is shown on failure.
 */
package com.brabevio.sdk.oversea.core.http.entity;

public class ResponseDate {
    private int ret;
    private String date;
    private String msg;

    public ResponseDate(int ret, String date, String msg) {
        this.ret = ret;
        this.date = date;
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public String getDate() {
        return date;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ResponseDate{ret=" + ret + ", date=" + date + ", msg=" + msg + "}";
    }
}
