/*
 * Sends one purchase's order fields, on top of the client's common parameters, as a signed POST to
 * ApiUrls.vivoAppUrl, with the outcome delivered to the given ApiCallback.
 */
package com.brabevio.sdk.oversea.core.api;

import com.brabevio.sdk.oversea.core.common.entity.PurchaseData;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;

import java.util.HashMap;

public class InternalAPI {

    public static void postVivoRequest(PurchaseData purchaseData, ApiCallback callback) {
        HashMap<String, String> params = ApiHttpClient.getInstance().addCommonParams(new HashMap<String, String>());
        // The common parameters go in first, so an order field with the same key replaces the
        // common value. A null getter result is stored as a null value.
        params.put("order_id", purchaseData.getOrderId());
        params.put("goods_id", purchaseData.getGoodsId());
        params.put("currency", purchaseData.getCurrency());
        params.put("cost", purchaseData.getCost());
        params.put("p_id", purchaseData.getPid());
        ApiHttpClient.getInstance().postSigned(ApiUrls.vivoAppUrl, params, callback);
    }
}
