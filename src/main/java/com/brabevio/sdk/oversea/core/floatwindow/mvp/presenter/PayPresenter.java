/*
 * Asks the platform for the status of an order after web pay. The common params plus uid and
 * order_id go out signed. With ret 1 the server's message goes to setDialogMessage; anything else,
 * including a network failure, goes to showError. The Context passed to the constructor is not
 * kept.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.presenter;

import android.content.Context;

import com.brabevio.sdk.oversea.core.floatwindow.mvp.contract.PayContract;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.HashMap;

/**
 * Submits the web pay result of an order: the platform answers the order's status.
 */
public class PayPresenter implements PayContract.Presenter {

    private PayContract.View view;

    public PayPresenter(Context context, PayContract.View view) {
        this.view = view;
    }

    @Override
    public void submitPayResult(String uid, String order) {
        // Starts from the common parameters that ApiHttpClient adds; a later put with the same key
        // overwrites the common value.
        HashMap<String, String> params = ApiHttpClient.getInstance().addCommonParams(new HashMap<String, String>());
        params.put("uid", uid);
        params.put("order_id", order);
        ApiHttpClient.getInstance().postSigned(ApiUrls.orderStatusUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate date) {
                // The whole response is logged before ret is checked.
                LogUtils.d("pay result -->" + date);
                if (date.getRet() == 1) {
                    view.setDialogMessage(date.getMsg());
                } else {
                    view.showError(date.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                view.showError(error.getMessage());
            }
        });
    }
}
