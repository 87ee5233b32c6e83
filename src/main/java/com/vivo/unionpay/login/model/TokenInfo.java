/*
 * Mutable pair of openId and openToken with plain accessors; each value stays null until its
 * setter is called.
 */
package com.vivo.unionpay.login.model;

/**
 * Holds the openId and openToken from a refresh.
 */
public class TokenInfo {

    private String openId;
    private String openToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }
}
