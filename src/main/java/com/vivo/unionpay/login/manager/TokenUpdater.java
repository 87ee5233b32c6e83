/*
 * Requests an open token for an app id and turns the JSON reply into a TokenRefreshCallback
 * result. refreshOpenToken registers a one-shot listener, then sends the request, and the listener
 * parses the reply and unregisters itself. Failure codes are 0 for no account, 2 for stat 441, and
 * 3 for any other reply or unparsable JSON.
 */
package com.vivo.unionpay.login.manager;

import android.text.TextUtils;

import com.account.client.BbkAccountManager;
import com.account.client.UrlCallback;
import com.vivo.unionpay.util.JsonUtils;
import com.vivo.unionpay.util.Log2;
import com.vivo.unionpay.login.callback.TokenRefreshCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUpdater {

    private void parseTokenResponse(String info, TokenRefreshCallback callback) {
        try {
            final JSONObject jsonObject = new JSONObject(info);
            // A non-empty partnerOpenid alone decides success, whatever stat says.
            if (!TextUtils.isEmpty(JsonUtils.getString(jsonObject, "partnerOpenid"))) {
                callback.onSuccess(JsonUtils.getString(jsonObject, "partnerOpenid"), JsonUtils.getString(jsonObject, "openToken"));
            } else if (JsonUtils.getInt(jsonObject, "stat")
                    == 441) {
                // token invalid
                Log2.debug("ApkTokenUpdater", "token invalid");
                callback.onFailed(2, JsonUtils.getString(jsonObject, "msg"));
            } else {
                callback.onFailed(3, JsonUtils.getString(jsonObject, "msg"));
            }
        } catch (JSONException e) {
            Log2.error("ApkTokenUpdater", "parse account info error" + info);
            // Malformed JSON is reported as code 3 with the parser's message.
            callback.onFailed(3, e.getMessage());
        }
    }

    public void refreshOpenToken(final BbkAccountManager accountManager, String appId, final TokenRefreshCallback callback) {
        // Returns without calling back, so a null manager leaves the caller waiting.
        if (accountManager == null || callback == null) return;
        Log2.debug("ApkTokenUpdater", "refreshOpenToken");
        if (accountManager.hasAccount()) {
            // The listener is added before the request is issued, so it is already in place when
            // the reply is delivered.
            accountManager.addLoginListener(new UrlCallback() {
                @Override
                public void onUrl(String info) {
                    Log2.debug("ApkTokenUpdater", "get open token result");
                    parseTokenResponse(info, callback);
                    // Removed after the first reply, so later replies are not parsed through this
                    // callback again.
                    accountManager.removeLoginListener(this);
                }
            });

            accountManager.getAccountInfoForExternalApp(false, null, appId, accountManager.getSignedUserInfo());
        } else {
            callback.onFailed(0, "");
        }

    }

}
