/*
 * Carries one login's account, uid and token, each with a getter and setter, plus a name that this
 * class only lets callers write through setName.
 */
package com.brabevio.sdk.oversea.core.common.entity;

public class LoginDate {
    private String account;
    private String uid;
    private String token;
    private String name;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }
}
