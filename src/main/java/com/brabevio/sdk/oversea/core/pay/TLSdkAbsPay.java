/*
 * Base for one pay channel: subclasses must implement pay, which takes the order and reports the
 * outcome through the callback; notifySupplementDelivery does nothing unless overridden.
 */
package com.brabevio.sdk.oversea.core.pay;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;

public abstract class TLSdkAbsPay {

    public abstract void pay(Activity context, OrderData orderData, TSdkCallback callback);

    public void notifySupplementDelivery() {
    }
}
