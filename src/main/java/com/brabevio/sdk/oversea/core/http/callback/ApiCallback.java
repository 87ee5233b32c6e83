/*
 * Base callback that turns an HTTP status and a JSON body into a ResponseDate for the subclass's
 * onSuccess, and sends JSON parse errors and transport errors to onFailure. The three success
 * entry points differ only in the payload they pass on: data as an object, data as an array, or
 * the whole body.
 */
package com.brabevio.sdk.oversea.core.http.callback;

import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback {

	private static String TAG = "ApiCallback";

	public abstract void onSuccess(int code, ResponseDate date);

	public abstract void onFailure(Throwable error);

	/**
	 * Expects a non-null error, since toString is called on it before the subclass sees it.
	 */
	public void onFailureFilter(Throwable error) {
		LogUtils.d(TAG, "onFailureFilter  exception--->" + error.toString());
		onFailure(error);
	}

	/**
	 * 用于处理json中的data值是对象的情况
	 */
	public void onSuccessFilter(int statusCode, String json) {
		LogUtils.d(TAG, "onSuccessFilter  code--->" + statusCode + ",json--->" + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			// optJSONObject gives null when data is missing or is not an object, for example an
			// array, so the payload becomes an empty string; a missing ret gives 0 and a missing
			// msg gives an empty string.
			JSONObject data = jsonObject.optJSONObject("data");
			String dateString;
			if (data == null) {
				dateString = "";
			} else {
				dateString = data.toString();
			}
			LogUtils.d("data : -->" + dateString);
			onSuccess(statusCode, new ResponseDate(jsonObject.optInt("ret"), dateString, jsonObject.optString("msg")));
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(e);
		}

	}

	/**
	 * 用于处理json中的data值是数组的情况
	 */
	public void onSuccessArrayFilter(int statusCode, String json) {
		LogUtils.d(TAG, "onSuccessFilter  code--->" + statusCode + ",json--->" + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray data = jsonObject.optJSONArray("data");
			String dateString;
			if (data == null) {
				dateString = "";
			} else {
				dateString = data.toString();
			}
			LogUtils.d("data : -->" + dateString);
			onSuccess(statusCode, new ResponseDate(jsonObject.optInt("ret"), dateString, jsonObject.optString("msg")));
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(e);
		}
	}

	public void onSuccessText(int statusCode, String response) {
		LogUtils.d(TAG, "onSuccessFilter  code--->" + statusCode + ",json--->" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getInt throws when ret is missing or not numeric, so this fails instead of
			// defaulting to 0; the whole body is the payload and msg is null.
			onSuccess(statusCode, new ResponseDate(jsonObject.getInt("ret"), response, null));
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(e);
		}

	}

	public void onUIProgress(int progress) {

	}
}
