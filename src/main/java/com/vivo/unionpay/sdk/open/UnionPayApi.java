package com.vivo.unionpay.sdk.open;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionpay.sdk.UnionManager;

/**
 * unionpay developer sdk
 */
public class UnionPayApi {


    /**
     * 支付
     *
     * @param activity activity
     * @param order    游戏订单信息
     */
    public static void pay(Activity activity, PayOrder order, StatusListener statusListener) {
        // Uses mode 0.
        pay(activity, order, statusListener, 0);
    }

    /**
     * 支付
     *
     * @param activity activity
     * @param order    游戏订单信息
     * @param mode     启动方式
     */
    public static void pay(Activity activity, PayOrder order, StatusListener statusListener, int mode) {
        // All pay calls go through the shared UnionManager instance.
        UnionManager.getInstance().pay(activity, order, statusListener, mode);
    }

    /**
     * 埋点上报
     */
    public static void reportEvent(Context context, String eventId) {
        UnionManager.getInstance().reportEvent(context, eventId);
    }
}
