/*
 * Drives the two reset requests with shared parameters. buildParams gives act, email and an
 * optional lang; sendCode posts them to get a code, and resetPassword adds the code and posts them
 * to reset. With ret 1 the view gets onSendCodeSuccess or onResetSuccess; otherwise showMessage
 * gets the server's message, the failure's message or the parser's message. Nothing here enforces
 * the order, so resetPassword can run without a prior sendCode and the server decides.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.ResetPwdContract;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the reset code to the account's email, then resets with that code. The server answers
 * the reset with the account and its new password.
 */
public class ResetPwdPresenterImpl implements ResetPwdContract.ResetPwdPresenter {

    private final ResetPwdContract.ResetPwdView view;

    public ResetPwdPresenterImpl(ResetPwdContract.ResetPwdView view) {
        this.view = view;
    }

    /**
     * A fresh map is built on each call, so the code that resetPassword adds never carries into a
     * later sendCode.
     */
    private HashMap<String, String> buildParams(String account, String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", account);
        params.put("email", email);
        // lang is sent only when a language is set.
        if (!TextUtils.isEmpty(SDKConstants.SDK_LANGUAGE))
            params.put("lang", SDKConstants.SDK_LANGUAGE);
        return params;
    }

    @Override
    public void sendCode(String account, String email) {
        ApiHttpClient.getInstance().postSigned(ApiUrls.losePwdEmailYzmUrl, buildParams(account, email),
                new ApiCallback() {
                    @Override
                    public void onSuccess(int code, ResponseDate response) {
                        if (response.getRet() == 1) {
                            view.onSendCodeSuccess();
                        } else {
                            view.showMessage(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        view.showMessage(error.getMessage());
                    }
                });
    }

    @Override
    public void resetPassword(String account, String email, String code) {
        HashMap<String, String> params = buildParams(account, email);
        params.put("code", code);
        ApiHttpClient.getInstance().postSigned(ApiUrls.resetPwdUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, ResponseDate response) {
                if (response.getRet() == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getDate());
                        // optString gives an empty string for a missing key, so a reply lacking
                        // account or pwd still reaches onResetSuccess. For example,
                        // {"account":"abc"} gives account abc and an empty password.
                        view.onResetSuccess(jsonObject.optString("account"), jsonObject.optString("pwd"));
                    } catch (JSONException e) {
                        // Data that is not a JSON object shows the parser's message instead of a
                        // result.
                        view.showMessage(e.getMessage());
                    }
                } else {
                    view.showMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                view.showMessage(error.getMessage());
            }
        });
    }
}
