/*
 * Holds the account server endpoints, each one BASE_URL plus a fixed path, and a public mutable
 * protocol switch.
 */
package com.account.client;

public class Constants {
    // the account server base; -Dtsdk.account.url=http://127.0.0.1:PORT points every URL below at it
    public static final String BASE_URL = System.getProperty("tsdk.account.url", "https://account-api.example");

    /**
     * BASE_URL and every URL built from it are fixed once, when the class is first initialised.
     * The property must therefore be set before any code touches Constants; setting it later
     * changes nothing.
     */
    public static final String ACCESS_TOKEN_URL = BASE_URL + "/v1/token/access";
    public static final String VIVO_TOKEN_URL = BASE_URL + "/v1/token/vivo";
    public static final String TOKEN_URL = BASE_URL + "/v2/partner/opentoken";
    public static final String VERIFY_PASSWORD_URL = BASE_URL + "/v1/password/verify";
    public static final String VERIFY_HASHED_PASSWORD_URL = BASE_URL + "/v1/password/verifyhashed";
    public static final String USER_PHOTO_URL = BASE_URL + "/v1/user/photo";
    public static final String RETRIEVED_INFO_URL = BASE_URL + "/v1/user/retrievedinfo";

    // partner open token protocol: form POST to TOKEN_URL, answer data.partnerOpenid / data.openToken
    public static boolean useNewProtocol = true;
}
