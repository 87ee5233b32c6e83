/*
 * Singleton that turns a PayInfo into a platform order and sends the player to pay. pay first
 * resolves the pay channel, then createOrder posts a signed order request. On 5008 the order JSON
 * is parsed into OrderData, which is either opened in WebActivity for the Web type or handed to
 * the PAY channel. recordPurchase wraps the channel's result and keeps a 5001 as the last
 * purchase. Each failure reaches the core's initCallback as 5002 and shows a toast.
 */
package com.brabevio.sdk.oversea.core.manager;

import android.app.Activity;
import android.content.Intent;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.channel.ChannelFactory;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.common.entity.PurchaseData;
import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.mvp.view.activity.WebActivity;
import com.brabevio.sdk.oversea.core.http.ApiHttpClient;
import com.brabevio.sdk.oversea.core.http.ApiUrls;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.pay.TLSdkAbsPay;
import com.brabevio.sdk.oversea.core.pay.TRPayType;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

/**
 * Holds the role's PayInfo, creates orders on the platform and hands them to the pay channel
 * (web page or a PAY channel from the channel config). 5008 is order created, 5002 pay failed,
 * 5004/5005 commodity list got/failed, 5007 purchase record.
 */
public class PayManager {

    private static PayManager instance;

    /**
     * Set through setPayInfo; it supplies level and area_name to createOrder and is separate from
     * the PayInfo passed to pay.
     */
    private PayInfo payInfo;
    /**
     * Overwritten by every 5001 result from a PAY channel; queryPurchases reads it.
     */
    private PurchaseData purchaseData;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void createOrder(int pid, int sid, String remark, String roleName, String productId, String cost,
                            String channelMark, String currency, String roleId, final TSdkCallback callback) {
        // Common params go in first, so the order fields below replace any keys with the same
        // names.
        HashMap<String, String> params = ApiHttpClient.getInstance().addCommonParams(new HashMap<String, String>());
        LoginDate loginDate = LoginCache.getInstance().getLoginDate();
        params.put("uid", loginDate != null ? loginDate.getUid() : null);
        params.put("p_id", pid + "");
        params.put("s_id", sid + "");
        params.put("remark", remark);
        params.put("role_name", roleName);
        params.put("role_id", roleId);
        params.put("product_id", productId);
        params.put("cost", cost);
        params.put("currency", currency);
        params.put("channel_mark", channelMark);
        // level and area_name come from the object given to setPayInfo, not from this method's
        // arguments.
        if (payInfo != null) {
            params.put("level", payInfo.getLevel() + "");
            params.put("area_name", payInfo.getAreaName());
        }
        ApiHttpClient.getInstance().postSigned(ApiUrls.addApiOrderUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate date) {
                // ret 1 gives 5008 with the raw order JSON as data; any other ret gives 5002 with
                // the platform's message.
                if (date.getRet() == 1) {
                    callback.onResult(new SDKResult(5008, date.getDate(), date.getMsg()));
                } else {
                    callback.onResult(new SDKResult(5002, null, date.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Transport failures get a prefixed message so they can be told apart from
                // platform refusals.
                callback.onResult(new SDKResult(5002, null, "create order fail -->" + error.getMessage()));
            }
        });
    }

    /**
     * Web opens the order's page; any other type needs a PAY channel of that name, else 5002.
     */
    public void pay(final Activity activity, final PayInfo payInfo, TRPayType payType) {
        // Results go to the callback registered at init, not to a per-call callback; fail and
        // recordPurchase both allow it to be null.
        final TSdkCallback callback = TSdkCore.getInstance().initCallback;
        final TLSdkAbsPay payChannel = payType == TRPayType.Web ? null
                : (TLSdkAbsPay) ChannelFactory.create(payType.name(), "PAY");
        if (payType != TRPayType.Web && payChannel == null) {
            fail(callback, String.format("Unsupported pay channel: %s", payType.name()));
            return;
        }
        createOrder(payInfo.getPid(), payInfo.getSid(), payInfo.getRemark(), payInfo.getRoleName(), payInfo.getProductId(),
                payInfo.getCost(), payInfo.getChannel_mark(), payInfo.getCurrency(), payInfo.getRoleId(), new TSdkCallback() {
                    @Override
                    public void onResult(SDKResult result) {
                        // A 5002 from createOrder arrives here and is reported again through fail,
                        // which adds a toast.
                        if (result.code != 5008) {
                            fail(callback, result.msg);
                            return;
                        }
                        LogUtils.d("create order success --> " + result.data);
                        OrderData orderData = null;
                        try {
                            // Gson also returns null for null or empty data, and that case is
                            // handled below the same way as a syntax error.
                            orderData = new Gson().fromJson(result.data, OrderData.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (orderData == null) {
                            fail(callback, "create order data parse exception.");
                        } else if (payChannel == null) {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("url", orderData.getUrl());
                            intent.putExtra("uid", orderData.getUid());
                            intent.putExtra("order", orderData.getOrder_id());
                            intent.putExtra("type", WebActivity.TYPE_PAY);
                            // s_id, name and productId come from the PayInfo argument; url, uid
                            // and order come from the platform's order.
                            intent.putExtra("s_id", payInfo.getSid());
                            intent.putExtra("name", payInfo.getRoleName());
                            intent.putExtra("productId", payInfo.getProductId());
                            activity.startActivity(intent);
                            FloatWindowManager.getInstance().hideFloatWindow();
                        } else {
                            // The channel's result passes through recordPurchase before it reaches
                            // initCallback.
                            payChannel.pay(activity, orderData, recordPurchase(orderData, callback));
                        }
                    }
                });
    }

    private TSdkCallback recordPurchase(final OrderData orderData, final TSdkCallback callback) {
        return new TSdkCallback() {
            @Override
            public void onResult(SDKResult result) {
                // A 5001 result stores the order's id, product, currency, amount and pid so that
                // queryPurchases can report them.
                if (result.code == 5001) {
                    PurchaseData purchase = new PurchaseData();
                    purchase.setOrderId(orderData.getOrder_id());
                    purchase.setGoodsId(orderData.getProduct_id());
                    purchase.setCurrency(orderData.getCurrency());
                    purchase.setCost(orderData.getAmount());
                    purchase.setPid(orderData.getPid() + "");
                    purchaseData = purchase;
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
    }

    private void fail(TSdkCallback callback, String msg) {
        if (callback != null) {
            callback.onResult(new SDKResult(5002, null, msg));
        }
        // The toast is shown even when there is no callback to notify.
        ToastUtils.showShort(msg);
    }

    /**
     * The game's commodities for productId as the platform lists them (a JSON array in data).
     */
    public void querySkuDetails(int productId, final TSdkCallback callback) {
        // Sent without addCommonParams, and with the core's channel mark rather than one passed
        // in.
        HashMap<String, String> params = new HashMap<>();
        params.put("p_id", productId + "");
        params.put("channel_mark", TSdkCore.getInstance().channelMark);
        ApiHttpClient.getInstance().postSignedArray(ApiUrls.gameCommodityUrl, params, new ApiCallback() {
            @Override
            public void onSuccess(int code, ResponseDate date) {
                // ret 1 gives 5004 with the list as data; any other ret, or a transport failure,
                // gives 5005.
                if (date.getRet() == 1) {
                    callback.onResult(new SDKResult(5004, date.getDate(), date.getMsg()));
                } else {
                    callback.onResult(new SDKResult(5005, null, date.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onResult(new SDKResult(5005, null, error.getMessage()));
            }
        });
    }

    /**
     * The last purchase paid through a PAY channel in this run, as PurchaseData JSON (null data when none).
     */
    public void queryPurchases(TSdkCallback callback) {
        // Answers at once on the calling thread; a null callback gets nothing.
        if (callback != null) {
            // For example, after a 5001 for one order, data is that order's PurchaseData JSON and
            // msg is "purchase record"; before any, data is null and msg is "no purchase".
            callback.onResult(new SDKResult(5007, purchaseData == null ? null : new Gson().toJson(purchaseData),
                    purchaseData == null ? "no purchase" : "purchase record"));
        }
    }
}
