/*
 * Turns gift requests into signed POSTs and reports each outcome to the view. loadGifts sends p_id
 * and uid and passes the parsed list to showGifts. receiveGift also sends the gift id and passes
 * the code to onCodeReceived. A ret other than 1, a network failure and a code reply without a
 * code field all end in showToast.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.common.entity.GiftData;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.GiftContract;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift requests of the gift dialogs: the list (data is an array of gifts) and a gift's code
 * (data is {"code": ...}).
 */
public class GiftPresenter implements GiftContract.Presenter {

    /**
     * Set once at construction, this view receives every callback.
     */
    private final GiftContract.View2 view;

    public GiftPresenter(GiftContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadGifts(int productId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", productId + "");
        params.put("uid", uid);
        ApiHttpClient.getInstance().postSignedArray(ApiUrls.getBackageUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate response) {
                // Only ret 1 counts as success; any other value shows the server's message.
                if (response.getRet() == 1) {
                    // A list without gifts may come as an empty or missing data value
                    ArrayList<GiftData> gifts = TextUtils.isEmpty(response.getDate()) ? new ArrayList<GiftData>()
                            : new Gson().<ArrayList<GiftData>>fromJson(response.getDate(), new TypeToken<ArrayList<GiftData>>() {
                    }.getType());
                    // An empty list still goes to showGifts, so the view decides how to show no
                    // gifts.
                    view.showGifts(gifts);
                } else {
                    view.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // getMessage() may be null, and it is passed to showToast as it is.
                view.showToast(error.getMessage());
            }
        });
    }

    @Override
    public void receiveGift(int productId, String uid, final String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", productId + "");
        params.put("uid", uid);
        params.put("id", id);
        ApiHttpClient.getInstance().postSigned(ApiUrls.getCodeUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate response) {
                if (response.getRet() == 1) {
                    try {
                        // data is parsed as an object and its code read, e.g. {"code":"AB12"}
                        // gives AB12. A missing code key or data that is not an object throws
                        // JSONException.
                        view.onCodeReceived(id, new JSONObject(response.getDate()).getString("code"), response.getMsg());
                    } catch (JSONException e) {
                        // On a reply that cannot be parsed, the server's message is shown instead,
                        // so the view always gets some answer.
                        view.showToast(response.getMsg());
                    }
                } else {
                    view.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                view.showToast(error.getMessage());
            }
        });
    }
}
