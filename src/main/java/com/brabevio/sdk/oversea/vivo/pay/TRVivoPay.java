/*
 * Connects the shared TLSdkAbsPay pay entry point to the Vivo channel by passing each pay request
 * to the VivoPayHandler singleton.
 */
package com.brabevio.sdk.oversea.vivo.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.pay.TLSdkAbsPay;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class TRVivoPay extends TLSdkAbsPay {
    @Override
    public void pay(@NonNull Activity context, @NonNull OrderData orderData, TSdkCallback callback) {
        LogUtils.d("VIVO 支付");
        // The singleton keeps the callback and order of the most recent call.
        VivoPayHandler.getInstance().pay(context, orderData, callback);
    }
}
