/*
 * Singleton wrapper around the account endpoints: sending and checking email codes, binding an
 * account and resetting a password. Each method builds a string map of form fields, adds lang only
 * when SDKConstants.SDK_LANGUAGE is non-empty, and posts it with ApiHttpClient.postSigned through
 * an anonymous ApiCallback. A response counts as success only when ret equals 1, and the outcome
 * goes to either an AccountCallback message or an SDKResult. The two password methods also read
 * account, uid and token from the payload, save them with the name to LoginCache, report a
 * register event and then hand the caller a string built by buildTransData.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.RespondTransData;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager2 {

    /**
     * Result sink for the email and password methods: onSuccess gets the server msg or, for the
     * password methods, the transaction string; onFailure gets a server or exception message,
     * which is null for an exception that has no message.
     */
    public interface AccountCallback {
        public void onSuccess(String respondTransData);

        public void onFailure(String msg);

    }


    /**
     * Created lazily by getInstance; the class keeps no other state, so each request is
     * independent of the others.
     */
    private static AccountManager2 instance;

    private AccountManager2() {
    }

    public static AccountManager2 getInstance() {
        synchronized (AccountManager2.class) {
            if (instance == null)
                instance = new AccountManager2();
        }
        return instance;
    }

    /**
     * Reads uid and token from the payload into a RespondTransData and returns its string form; a
     * parse error is only printed and the object is returned with whatever was set, so callers
     * never get a failure from here.
     */
    private String buildTransData(ResponseDate response) {
        RespondTransData transData = new RespondTransData();
        try {
            JSONObject jsonObject = new JSONObject(response.getDate());
            transData.setUid(jsonObject.optString("uid"));
            transData.setToken(jsonObject.optString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transData.toString();
    }

    public void sendEmailCode(String account, String email, int status,
                              final AccountCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", email);
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        String url;
        // status 1 selects the bind-email code endpoint; any other value, 0 or 2 alike, selects
        // the clear-bind one.
        if (status == 1) {
            url = ApiUrls.bindEmailYzmUrl;
        } else {
            url = ApiUrls.clearBindEmailYzmUrl;
        }
        ApiHttpClient.getInstance().postSigned(url, params,
                new ApiCallback() {

                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        // Only ret 1 is success, and both branches pass the server msg, so the
                        // caller receives a message and never the data payload.
                        if (response.getRet() == 1) {
                            callback.onSuccess(response.getMsg());
                        } else {
                            callback.onFailure(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // getMessage can be null here, and that null is passed on to the caller as
                        // is.
                        callback.onFailure(error.getMessage());

                    }
                });

    }

    /**
     * Reports through SDKResult codes instead of AccountCallback: ret 1 gives 2013, and any other
     * ret or a transport error gives 2014, with null data in every case.
     */
    public void verifyEmailCode(String account, String code, String email, final TSdkCallback sdkCallback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", email);
        params.put("code", code);
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);

        ApiHttpClient.getInstance().postSigned(
                ApiUrls.clearBindEmailCodeUrl, params,
                new ApiCallback() {

                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        if (response.getRet() == 1) {
                            sdkCallback.onResult(new SDKResult(2013, null,
                                    response.getMsg()));
                        } else {
                            sdkCallback.onResult(new SDKResult(2014, null,
                                    response.getMsg()));

                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // toString is used here instead of getMessage, so the text also carries
                        // the exception class name.
                        sdkCallback.onResult(new SDKResult(2014, null,
                                error.toString()));

                    }
                });
    }

    /**
     * Sends the same fields as verifyEmailCode, but to the bind-email code endpoint, and reports
     * the server msg through AccountCallback.
     */
    public void verifyEmailWithListener(String account, String code,
                                        String email, final AccountCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", email);
        params.put("code", code);
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        ApiHttpClient.getInstance().postSigned(ApiUrls.bindEmailCodeUrl,
                params, new ApiCallback() {

                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        if (response.getRet() == 1) {
                            callback.onSuccess(response.getMsg());
                        } else {
                            callback.onFailure(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error.getMessage());

                    }
                });
    }

    /**
     * 提交 type 为 1 的请求，成功后保存登录缓存并上报注册事件
     */
    public void changePassword(String act, String newAct, String newPwd,
                               String confirmPwd, final String name, final AccountCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("act", act);
        params.put("new_act", newAct);
        params.put("new_pwd", newPwd);
        params.put("confirm_pwd", confirmPwd);
        // type selects the operation on the shared actBangUrl endpoint; resetPassword posts 3 to
        // the same URL.
        params.put("type", "1");
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        // 通用参数
        final HashMap<String, String> paramsNew = ApiHttpClient.getInstance()
                .addCommonParams(params);
        // The map returned by addCommonParams, not params, is what gets signed and sent.
        ApiHttpClient.getInstance().postSigned(ApiUrls.actBangUrl, paramsNew,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        LogUtils.d("callback", "onSuccess code-->" + statusCode
                                + ",date-->" + response);
                        if (response.getRet() == 1) {
                            try {
                                // An empty or non-object payload makes this constructor throw,
                                // which reaches the catch below and fails the call before anything
                                // is cached or tracked.
                                JSONObject jsonObject = new JSONObject(response
                                        .getDate());
                                String account = jsonObject.optString("account");
                                // optInt gives 0 for a missing uid, so the cache would store "0";
                                // a missing account or token becomes an empty string.
                                int uid = jsonObject.optInt("uid");
                                String token = jsonObject.optString("token");
                                // 保存本地登录缓存，不保存密码
                                LoginDate loginDate = new LoginDate();
                                loginDate.setAccount(account);
                                loginDate.setUid("" + uid);
                                loginDate.setToken(token);
                                loginDate.setName(name);
                                // The cache is saved before onSuccess, so code that reads
                                // LoginCache inside the callback sees the new account.
                                LoginCache.getInstance().saveLoginDate(loginDate);
                                // buildTransData parses the same payload a second time to pick out
                                // uid and token for the caller.
                                String transData = buildTransData(response);
                                Map<String, Object> data = new HashMap<>();
                                data.put("account", account);
                                // The register event carries only the account and is sent before
                                // the caller is told of success.
                                TrackManager.getInstance().trackRegisterEvent(
                                        data);

                                callback.onSuccess(transData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailure(e.getMessage());
                            }
                        } else {
                            // For any ret other than 1 the server msg is the failure text and
                            // LoginCache is left untouched.
                            callback.onFailure(response.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error.getMessage());
                    }
                });
    }

    /**
     * Posts type 3 to the same endpoint as changePassword and runs the same success path: cache
     * account, uid, token and name, report a register event, then return the transaction string.
     */
    public void resetPassword(String email, String code, final String newPwd,
                              final String confirmPwd, final String name, final AccountCallback callback) {
        final HashMap<String, String> params = new HashMap<>();
        // The email goes in the act field and the code in new_act, the same slots changePassword
        // fills with the old and new account.
        params.put("act", email);
        params.put("new_act", code);
        params.put("new_pwd", newPwd);
        params.put("confirm_pwd", confirmPwd);
        params.put("type", "3");
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        // 通用参数
        final HashMap<String, String> paramsNew = ApiHttpClient.getInstance()
                .addCommonParams(params);
        ApiHttpClient.getInstance().postSigned(ApiUrls.actBangUrl, paramsNew,
                new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, ResponseDate response) {
                        LogUtils.d("callback", "onSuccess code-->" + statusCode
                                + ",date-->" + response);
                        if (response.getRet() == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(response
                                        .getDate());
                                String account = jsonObject.optString("account");
                                int uid = jsonObject.optInt("uid");
                                String token = jsonObject.optString("token");
                                // 保存本地登录缓存，不保存密码
                                LoginDate loginDate = new LoginDate();
                                loginDate.setAccount(account);
                                loginDate.setUid("" + uid);
                                loginDate.setToken(token);
                                loginDate.setName(name);
                                LoginCache.getInstance().saveLoginDate(loginDate);
                                String transData = buildTransData(response);
                                Map<String, Object> data = new HashMap<>();
                                data.put("account", account);
                                TrackManager.getInstance().trackRegisterEvent(
                                        data);

                                callback.onSuccess(transData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailure(e.getMessage());
                            }
                        } else {
                            callback.onFailure(response.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(error.getMessage());
                    }
                });
    }
}
