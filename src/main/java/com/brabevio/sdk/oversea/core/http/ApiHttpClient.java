/*
 * Sends the SDK's HTTP calls through HttpEngine from a lazily created singleton whose constructor
 * sets the engine's client timeouts. Each post method runs the params through RequestHelper,
 * either trimming only or trimming plus signing, then logs them. It attaches a RequestHelper
 * callback that decides which ApiCallback success method receives the body. uploadFile parses the
 * body itself instead. addCommonParams fills device and product fields into a caller map, so it
 * must run before the map reaches a signing method for those fields to be covered by the sign.
 */
package com.brabevio.sdk.oversea.core.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.DeviceIdHelper;
import com.brabevio.sdk.oversea.core.floatwindow.utils.PreferenceHelper;
import com.brabevio.sdk.oversea.core.http.engine.HttpEngine;
import com.brabevio.sdk.oversea.core.http.engine.listener.RequestListener2;
import com.brabevio.sdk.oversea.core.http.engine.progress.Progress;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHttpClient {

    private static ApiHttpClient instance = null;

    /**
     * Builds a client from the current HttpEngine client with a 10 s connect timeout and 15 s read
     * and write timeouts, and hands it back through setClient, so these timeouts are in place only
     * after the first getInstance call.
     */
    private ApiHttpClient() {
        HttpEngine.setClient(HttpEngine.getClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build());

    }

    /**
     * Reads the field without locking; only a null result falls through to initInstance, which
     * takes the class lock and checks again so that two racing threads still build one instance.
     */
    public static ApiHttpClient getInstance() {
        if (instance == null) {
            return initInstance();
        }
        return instance;
    }

    private static ApiHttpClient initInstance() {
        synchronized (ApiHttpClient.class) {
            if (instance == null) {
                instance = new ApiHttpClient();
            }
        }
        return instance;
    }

    /**
     * Trims the params but adds no timestamp or sign, and routes the body to onSuccessArrayFilter.
     */
    public void postUnsigned(String url, HashMap<String, String> params, final com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        params = RequestHelper.trimParams(params);

        RequestHelper.logRequest(url, null, params);
        HttpEngine.newRequest().url(url).params(params).execute(
                RequestHelper.createArrayCallback(apiCallback));
    }

    /**
     * Signs the params and sends them with the file as a multipart part named "pic"; progress,
     * failure and success go straight to apiCallback methods rather than through the filter
     * callbacks.
     */
    public void uploadFile(String url, HashMap<String, String> params, File file, final com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        params = RequestHelper.signParams(params);
        Pair<String, File> filePair = new Pair<String, File>("pic", file);
        RequestHelper.logRequest(url, null, params);
        HttpEngine.newUploadRequest().url(url).params(params).file(filePair).execute(new RequestListener2() {
            @Override
            public void onProgress(Progress progress) {
                // The float cast avoids integer division: 512 of 2048 bytes gives 0.25, which
                // times 100 is reported as 25.
                apiCallback.onUIProgress((int) (((float) progress.getCurrentLength() / progress.getTotalLength()) * 100));
            }

            @Override
            public void onFailure(Exception e) {
                apiCallback.onFailure(e);
            }

            @Override
            public void onSuccess(Response response) {
                LogUtils.d("onSuccess -->" + response);
                String json = "";
                // If reading the body fails, json stays empty and the JSONObject constructor below
                // throws, so the caller still gets onFailure.
                try {
                    json = response.body().string();
                    LogUtils.d("onSuccessFilter  code--->" + response.code() + ",json--->" + json);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(json);
                    // Only an object under "data" is passed on; an absent or non-object value
                    // becomes an empty string, and a missing state or msg becomes 0 or an empty
                    // string.
                    JSONObject dataObj = obj.optJSONObject("data");
                    String data = "";
                    if (dataObj != null) {
                        data = dataObj.toString();
                    }
                    LogUtils.d("data : -->" + data);
                    ResponseDate responseDate = new ResponseDate(obj.optInt("state"), data, obj.optString("msg"));
                    // The HTTP status code is passed separately from the state field in the body.
                    apiCallback.onSuccess(response.code(), responseDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * Same signed request as postSigned, except that the body goes to onSuccessArrayFilter.
     */
    public void postSignedArray(String url, HashMap<String, String> params, final com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        params = RequestHelper.signParams(params);

        RequestHelper.logRequest(url, null, params);
        HttpEngine.newRequest().url(url).params(params).execute(
                RequestHelper.createArrayCallback(apiCallback));
    }


    public void postSigned(String url, HashMap<String, String> params, final com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        params = RequestHelper.signParams(params);

        RequestHelper.logRequest(url, null, params);
        HttpEngine.newRequest().url(url).params(params).execute(
                RequestHelper.createCallback(apiCallback));
    }

    /**
     * Signed request whose body is delivered through onSuccessText.
     */
    public void postSignedText(String url, HashMap<String, String> params, final com.brabevio.sdk.oversea.core.http.callback.ApiCallback apiCallback) {
        params = RequestHelper.signParams(params);
        RequestHelper.logRequest(url, null, params);
        HttpEngine.newRequest().url(url).params(params).execute(RequestHelper.createTextCallback(apiCallback));
    }

    /**
     * Writes into and returns the caller's own map, so existing keys with these names are
     * overwritten; TSdkCore's activity, productId and channelMark must be set before this runs.
     */
    public HashMap<String, String> addCommonParams(HashMap<String, String> params) {
        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(TSdkCore.getInstance().activity);
        params.put("p_id", TSdkCore.getInstance().productId + "");
        params.put("channel_mark", TSdkCore.getInstance().channelMark);
        params.put("mobile_model", Build.MODEL.trim());
        params.put("mobile_imei", deviceIdHelper.getDeviceId());
        params.put("mobile_ver", Build.VERSION.INCREMENTAL.trim());
        params.put("mobile_sys", "Android");
        params.put("mobile_sys_ver", Build.VERSION.RELEASE);
        params.put("channel", "Android");
        PreferenceHelper helper = new PreferenceHelper("tr_sdk_config");
        String mobile_aid = helper.getString("mobile_aid", "");
        // A missing or empty stored value is sent as "0".
        params.put("mobile_aid", TextUtils.isEmpty(mobile_aid) ? "0" : mobile_aid);
        return params;
    }
}
