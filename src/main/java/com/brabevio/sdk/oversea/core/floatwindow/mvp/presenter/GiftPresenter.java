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
 * (data is {"code": ...}). scene is the game's product id and configKey the user's uid.
 */
public class GiftPresenter implements GiftContract.Presenter {

    private final GiftContract.View2 view;

    public GiftPresenter(GiftContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadGifts(int scene, String configKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", scene + "");
        params.put("uid", configKey);
        ApiHttpClient.getInstance().postSignedArray(ApiUrls.getBackageUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate t) {
                if (t.getRet() == 1) {
                    // A list without gifts may come as an empty or missing data value
                    ArrayList<GiftData> gifts = TextUtils.isEmpty(t.getDate()) ? new ArrayList<GiftData>()
                            : new Gson().<ArrayList<GiftData>>fromJson(t.getDate(), new TypeToken<ArrayList<GiftData>>() {
                    }.getType());
                    view.showGifts(gifts);
                } else {
                    view.showToast(t.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                view.showToast(error.getMessage());
            }
        });
    }

    @Override
    public void receiveGift(int scene, String configKey, final String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", scene + "");
        params.put("uid", configKey);
        params.put("id", id);
        ApiHttpClient.getInstance().postSigned(ApiUrls.getCodeUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate t) {
                if (t.getRet() == 1) {
                    try {
                        view.onCodeReceived(id, new JSONObject(t.getDate()).getString("code"), t.getMsg());
                    } catch (JSONException e) {
                        view.showToast(t.getMsg());
                    }
                } else {
                    view.showToast(t.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                view.showToast(error.getMessage());
            }
        });
    }
}
