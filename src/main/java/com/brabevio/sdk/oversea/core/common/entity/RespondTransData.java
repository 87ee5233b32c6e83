/*
 * Holds a uid and a token set through setters, and turns them into JSON in toString.
 */
package com.brabevio.sdk.oversea.core.common.entity;

import com.google.gson.Gson;

/**
 * The account data handed on after a bind: toString() is its JSON, e.g. {"uid":"12","token":"t"}.
 */
public class RespondTransData {
    private String uid;
    private String token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // A new Gson is built on every call, and by default it leaves out null fields, so an unset
        // uid or token is absent from the string.
        return new Gson().toJson(this);
    }
}
