/*
 * Singleton that runs account, saved-token, device and third-party logins and reports each to a
 * LoginChannelListener. Platform logins go through post. It adds the language and common params
 * and sends a signed request. When ret is 1, it parses account, uid and token from the reply,
 * saves them in LoginCache and records the login type in preferences. Third-party logins go
 * through TSdkCore.loginWithChannel and only record the type. A refusal from the platform or the
 * channel shows its message as a toast, and every failure reaches onChannelLoginFailure.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs each kind of login and reports it to the listener. The TYPE_* values, and 2 for a device
 * login, are also the "login_type" saved for the next userLogin.
 */
public class LoginChannelManager {

    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_FACEBOOK = 3;
    public static final int TYPE_LINE = 5;
    public static final int TYPE_GOOGLE = 6;
    private static final int TYPE_DEVICE = 2;

    public interface LoginChannelListener {
        void onChannelLoginSuccess(String token, int type);

        void onChannelLoginFailure(String reason);
    }

    private static LoginChannelManager instance;

    private LoginChannelManager() {
    }

    public static synchronized LoginChannelManager getInstance() {
        if (instance == null) {
            instance = new LoginChannelManager();
        }
        return instance;
    }

    public void loginWithAccount(String account, String pwd, LoginChannelListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("pwd", pwd);
        post(ApiUrls.loginUrl, params, TYPE_ACCOUNT, listener);
    }

    public void loginWithSavedAccount(LoginChannelListener listener) {
        // Needs an account saved by an earlier platform login; without one it fails at once,
        // without sending a request.
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        if (loginDate == null) {
            listener.onChannelLoginFailure("no saved account");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", loginDate.getUid());
        params.put("token", loginDate.getToken());
        // A successful token check records login_type 1.
        post(ApiUrls.checkTokenUrl, params, TYPE_ACCOUNT, listener);
    }

    /**
     * The platform makes a guest account from the device id that the common params carry.
     */
    public void loginWithDevice(Activity activity, LoginChannelListener listener) {
        // Sends only the language and the common params.
        post(ApiUrls.onekeyLoginUrl, new HashMap<String, String>(), TYPE_DEVICE, listener);
    }

    public void channelLogin(Activity activity, String channel, final LoginChannelListener listener) {
        // Any name other than "Google" or "Facebook" maps to TYPE_LINE. For example, "Google"
        // gives 6, "Line" gives 5, and an unknown name also gives 5.
        final int type = "Google".equals(channel) ? TYPE_GOOGLE : "Facebook".equals(channel) ? TYPE_FACEBOOK : TYPE_LINE;
        TSdkCore.getInstance().loginWithChannel(activity, channel, new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                // On 2001 the channel's data goes to the listener as the token; nothing is saved
                // in LoginCache on this path.
                if (result.code == 2001) {
                    TSdkCore.getInstance().getPreference().putInt("login_type", type);
                    listener.onChannelLoginSuccess(result.data, type);
                } else {
                    ToastUtils.showShort(result.msg);
                    listener.onChannelLoginFailure(result.msg);
                }
            }
        });
    }

    private void post(String url, HashMap<String, String> params, final int loginType,
                      final LoginChannelListener listener) {
        // lang is added only when a language is configured. It goes into the caller's map before
        // the common params are merged.
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        ApiHttpClient.getInstance().postSigned(url, ApiHttpClient.getInstance().addCommonParams(params),
                new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        LogUtils.d("login -->" + response);
                        // Any ret other than 1 is a refusal, and its msg is both toasted and
                        // passed on.
                        if (response.getRet() != 1) {
                            ToastUtils.showShort(response.getMsg());
                            listener.onChannelLoginFailure(response.getMsg());
                            return;
                        }
                        try {
                            // date must hold a JSON object. optString gives an empty string for a
                            // missing key, so a reply without a token still succeeds, with an
                            // empty token.
                            JSONObject jsonObject = new JSONObject(response.getDate());
                            LoginDate loginDate = new LoginDate();
                            loginDate.setAccount(jsonObject.optString("account"));
                            loginDate.setUid(jsonObject.optString("uid"));
                            loginDate.setToken(jsonObject.optString("token"));
                            // Saved before the listener runs, so a listener that reads LoginCache
                            // sees the new account.
                            LoginCache.getInstance().saveLoginDate(loginDate);
                            TSdkCore.getInstance().getPreference().putInt("login_type", loginType);
                            listener.onChannelLoginSuccess(loginDate.getToken(), TYPE_ACCOUNT);
                        } catch (JSONException e) {
                            // Reached when date is not a JSON object; the parser's message goes to
                            // the listener without a toast.
                            listener.onChannelLoginFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Transport and parsing failures go only to the listener, with no toast.
                        listener.onChannelLoginFailure(error.getMessage());
                    }
                });
    }
}
