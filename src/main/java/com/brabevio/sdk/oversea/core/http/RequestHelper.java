/*
 * Prepares and logs request parameters and adapts HttpEngine results for ApiCallback. signParams
 * copies and trims the caller's map through trimParams, and addSignature stamps the copy with a
 * millisecond timestamp and hashes it. signParams then returns the copy's entries plus a sign,
 * while unsigned requests use trimParams alone. The three create*Callback methods build
 * ResultCallbacks around a ResponseConverter and differ only in which ApiCallback success method
 * they call.
 */
package com.brabevio.sdk.oversea.core.http;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.floatwindow.utils.ParamSerializer;
import com.brabevio.sdk.oversea.core.http.engine.callback.ResultCallback;
import com.brabevio.sdk.oversea.core.http.parser.ResponseConverter;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.account.client.Md5Utils;

import java.util.HashMap;
import java.util.Map;

public class RequestHelper  {

    /**
     * The caller's map is never modified; the result holds every caller key plus timestamp and
     * sign. A caller-supplied timestamp is replaced by the current one before hashing, but a
     * caller key named sign overwrites the computed sign, because the copy loop runs after
     * addSignature.
     */
    public static HashMap<String, String> signParams(HashMap<String, String> params) {
        HashMap<String, String> signatureParams = new HashMap<String, String>();
        // signed as sent: null as "null", values trimmed
        params = trimParams(params);
        // Must run before the copy loop below so that the added timestamp is both hashed and
        // copied into the result.
        addSignature(signatureParams, params);
        if (params != null && params.entrySet() != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    signatureParams.put(entry.getKey(), "null");
                } else {
                    signatureParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (signatureParams != null && signatureParams.entrySet() != null) {
            for (Map.Entry<String, String> entry : signatureParams.entrySet()) {
                entry.setValue(entry.getValue().trim());
            }
        }
        return signatureParams;
    }

    public static ResultCallback createCallback(com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        // Success bodies go to onSuccessFilter; all three factories send failures to
        // onFailureFilter.
        return new ResultCallback<String>(new ResponseConverter()) {
            @Override
            public void onSuccess(int code, String response) {
                apiCallback.onSuccessFilter(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                apiCallback.onFailureFilter(e);
            }
        };
    }

    public static ResultCallback createArrayCallback(com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        return new ResultCallback<String>(new ResponseConverter()) {
            @Override
            public void onSuccess(int code, String response) {
                apiCallback.onSuccessArrayFilter(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                apiCallback.onFailureFilter(e);
            }
        };
    }

    public static ResultCallback createTextCallback(com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        return new ResultCallback<String>(new ResponseConverter()) {
            @Override
            public void onSuccess(int code, String response) {
                apiCallback.onSuccessText(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                apiCallback.onFailureFilter(e);
            }
        };
    }

    /**
     * Logs two forms: a multi-line listing of url, headers, params and extra lines, and a single
     * query-like line. For url "u" and params {a=1}, the second line reads "u&a=1&", trailing
     * ampersand included. Values, including sign, are logged as given.
     */
    public static void logRequest(String url, HashMap<String, String> headers, HashMap<String, String> params, String... logs) {
        StringBuilder logContent = new StringBuilder();
        StringBuilder logParamContent = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            logContent.append("url -> " + url + "\n");
            logParamContent.append(url + "&");

        }
        if (headers != null && headers.size() > 0) {
            logContent.append("header ==>> " + "\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                logContent.append(header.getKey() + "=" + header.getValue() + "\n");
            }
        }
        if (params != null && params.size() > 0) {
            logContent.append("param ==>> " + "\n");
            for (Map.Entry<String, String> param : params.entrySet()) {
                logContent.append(param.getKey() + "=" + param.getValue() + "\n");
                logParamContent.append(param.getKey() + "=" + param.getValue() + "&");
            }
        }
        // Extra log strings are joined with newlines, with none after the last one.
        if (logs != null && logs.length > 0) {
            for (int i = 0; i < logs.length - 1; i++) {
                logContent.append(logs[i] + "\n");
            }
            logContent.append(logs[logs.length - 1]);
        }
        LogUtils.d("api_request : " + logContent.toString());
        LogUtils.d("api_request : " + logParamContent.toString());
    }

    // Adds a timestamp to partParams and puts the upper-case MD5 sign of the serialized partParams into params
    private static HashMap<String, String> addSignature(HashMap<String, String> params, HashMap<String, String> partParams) {
        long timestamp = System.currentTimeMillis();
        partParams.put("timestamp", timestamp + "");
        String sign = new ParamSerializer().serialize(partParams);
        // A space inside the serialized text, such as in a value "a b", is hashed as "a+b".
        sign = sign.replaceAll(" ", "+");
        params.put("sign", Md5Utils.md5(sign).toUpperCase());
        return params;
    }

    /**
     * Returns a new map, which is empty when params is null. Null values become the string "null"
     * and other values are trimmed, so {k=" x ", n=null} yields {k="x", n="null"}; keys are left
     * as they are.
     */
    public static HashMap<String, String> trimParams(HashMap<String, String> params) {
        HashMap<String, String> trimParams = new HashMap<String, String>();
        if (params != null && params.entrySet() != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    trimParams.put(entry.getKey(), "null");
                } else {
                    trimParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        if (trimParams != null && trimParams.entrySet() != null) {
            for (Map.Entry<String, String> entry : trimParams.entrySet()) {
                entry.setValue(entry.getValue().trim());
            }
        }
        return trimParams;
    }

}
