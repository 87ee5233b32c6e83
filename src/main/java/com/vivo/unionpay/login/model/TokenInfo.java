package com.vivo.unionpay.login.model;

/**
 * Holds the openId and openToken from a refresh; openToken has no getter.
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

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }
}
