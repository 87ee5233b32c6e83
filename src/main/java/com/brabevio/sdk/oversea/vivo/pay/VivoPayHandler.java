/*
 * Runs one Vivo payment from start to finish. pay stores the callback, activity and order in the
 * singleton, then buildPayRequest signs the order fields with VivoSigner and builds a PayOrder for
 * UnionPayApi. The status listener sends the code to handlePayCode. A paid order then triggers
 * notifySupplementDelivery, which posts the purchase to the server and retries once on network
 * failure. All results go back through sendResult, which shows a toast for failures and calls the
 * stored callback.
 */
package com.brabevio.sdk.oversea.vivo.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.api.InternalAPI;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.OrderData;
import com.brabevio.sdk.oversea.core.common.entity.PurchaseData;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.pay.TLSdkAbsPay;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ToastUtils;
import com.brabevio.sdk.oversea.vivo.signing.VivoSigner;
import com.vivo.unionpay.sdk.open.StatusListener;
import com.vivo.unionpay.sdk.open.PayOrder;
import com.vivo.unionpay.sdk.open.RoleInfo;
import com.vivo.unionpay.sdk.open.UnionPayApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VivoPayHandler extends TLSdkAbsPay {
    private static VivoPayHandler instance;
    /**
     * appId and appSecret are static and are read again on every pay call, so buildPayRequest
     * depends on pay having run first.
     */
    private static String appId;
    private static String blank = "";
    private static String appSecret;
    /**
     * The callback, orderId, activity and orderData belong to the most recent pay call; starting a
     * second pay before the first one reports back replaces them.
     */
    private TSdkCallback callback;
    private String orderId;
    private Activity activity;
    private OrderData orderData;
    /**
     * Records whether the single delivery retry has already been used for the current order.
     */
    private boolean supplementRetried;

    private VivoPayHandler() {
    }

    public static VivoPayHandler getInstance() {
        synchronized (VivoPayHandler.class) {
            if (instance == null) {
                instance = new VivoPayHandler();
            }
            return instance;
        }
    }

    /**
     * Returns lowercase hex, 32 characters for MD5; an empty or null input returns "". The bytes
     * come from the platform default charset.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // A byte such as 0x0a gives "a", so a zero is added in front to keep two hex
                // digits for each byte.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 0: paid, 1: cancelled, anything else: failed
    private void handlePayCode(int paycode) {
        // Status 0 first starts delivery and then reports 5001 at once, so the callback can later
        // receive a second result, 5010 or 5006, once delivery finishes.
        switch (paycode) {
            case 0:
                notifySupplementDelivery();
                sendResult(5001, ResourcesUtils.getString("turing_sdk_pay_success", activity), null);
                break;

            case 1:
                sendResult(5003, ResourcesUtils.getString("turing_sdk_text_pay_cancel", activity), null);
                break;

            default:
                // The raw status code is appended to the error text, so status 3 shows the error
                // message followed by 3.
                sendResult(5002, ResourcesUtils.getString("turing_sdk_text_pay_error", activity) + paycode, null);
                break;
        }
    }

    private void sendResult(int code, String msg, String data) {
        // The success codes 5001 and 5010 are reported silently; every other code shows a toast
        // that includes the order id.
        if (code != 5001 && code != 5010) {
            ToastUtils.showLong(msg + "(" + ResourcesUtils.getString("turing_sdk_text_order", activity) + orderId + ")");
        }
        if (callback != null) {
            callback.onResult(new SDKResult(code, data, msg));
        }
    }

    @Override
    public void notifySupplementDelivery() {
        // Does nothing when no pay call has stored an order yet.
        if (orderData != null) {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.setOrderId(orderData.getOrder_id());
            purchaseData.setGoodsId(orderData.getProduct_id());
            purchaseData.setCurrency(orderData.getCurrency());
            purchaseData.setCost(orderData.getAmount());
            // The int pid is turned into a String by concatenation.
            purchaseData.setPid(orderData.getPid() + "");

            InternalAPI.postVivoRequest(purchaseData, new ApiCallback() {
                @Override
                public void onFailure(Throwable t) {
                    // The first network failure calls this method again one time; a second failure
                    // reports 5006 with the exception message.
                    if (!supplementRetried) {
                        supplementRetried = true;
                        notifySupplementDelivery();
                    } else {
                        sendResult(5006, ResourcesUtils.getString("turing_sdk_text_delivery_fail", activity) + t.getMessage(), null);
                    }
                }

                @Override
                public void onSuccess(int statusCode, ResponseDate resp) {
                    // A response from the server clears the retry flag even when ret is not 1.
                    supplementRetried = false;
                    // Only ret == 1 counts as delivered; any other value reports 5006 with the
                    // server's message.
                    if (resp.getRet() == 1) {
                        sendResult(5010, "consume successful.", null);
                    } else {
                        sendResult(5006, ResourcesUtils.getString("turing_sdk_text_delivery_fail", activity) + resp.getMsg(), null);
                    }
                }
            });
        }
    }

    public PayOrder buildPayRequest(String productDesc, String productPrice, String orderId, String serviceAreaName,
                             String serviceAreaId, String roleName, String roleId, String roleGrade, String notifyUrl) {
        try {
            // The price is formatted with two decimals and a US locale, so "12" becomes "12.00"
            // and "9.5" becomes "9.50"; text that is not a number becomes "".
            productPrice = String.format(Locale.US, "%.2f", Double.valueOf(productPrice));
        } catch (Exception e) {
            e.printStackTrace();
            productPrice = blank;
        }

        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("partnerOrderId", orderId);
        params.put("productName", productDesc);
        params.put("productPrice", productPrice);
        // The MD5 of the order id is used as extInfo here and again in the builder, so the signed
        // value and the sent value are the same.
        params.put("extInfo", md5(orderId));
        // A null value is allowed in the HashMap, and VivoSigner drops it before signing.
        params.put("partnerOpenid", null);
        params.put("notifyUrl", notifyUrl);

        for (Map.Entry<String, String> param : params.entrySet()) {
            LogUtils.d(param.getKey() + " : " + param.getValue());
        }
        // 需要商户客户端进行签名, 返回签名串到这里
        String signData = VivoSigner.sign(params, appSecret);

        LogUtils.d("sign :" + signData);
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setServiceAreaName(serviceAreaName);
        roleInfo.setServiceAreaId(serviceAreaId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleGrade(roleGrade);

        // Every field that was signed above is set to the same value here, since a mismatch would
        // make the signature differ from the order that is sent.
        return new PayOrder.PayOrderBuilder()
                .setExtInfo(md5(orderId))
                .setAppId(appId)
                .setNotifyUrl(notifyUrl)
                .setProductName(productDesc)
                .setProductPrice(productPrice)
                .setSign(signData)
                .setSignType("MD5")
                .setPartnerOpenid(null)
                .setPartnerOrderId(orderId)
                .setRoleInfo(roleInfo)
                .build();
    }

    @Override
    public void pay(@NonNull Activity context, @NonNull OrderData orderData, TSdkCallback callback) {
        this.callback = callback;
        this.activity = context;
        // The app id and secret come from string resources each time, so a change in resources
        // takes effect on the next pay.
        appId = ResourcesUtils.getString("vivo_app_id", context);
        appSecret = ResourcesUtils.getString("vivo_secret", context);
        orderId = orderData.getOrder_id();
        this.orderData = orderData;
        // The single delivery retry is made available again for each new order.
        this.supplementRetried = false;

        // sid and level are turned into Strings by concatenation before they become the area id
        // and role grade.
        PayOrder payOrder = buildPayRequest(orderData.getProduct_name(), orderData.getAmount(), orderData.getOrder_id(), orderData.getAreaName(), orderData.getSid() + "", orderData.getRoleName(), orderData.getRoleId(), orderData.getLevel() + "", orderData.getUrl());

        // 打印AppId检查配置
        LogUtils.d("vivo pay() --->APPID =" + appId);

        UnionPayApi.pay(context, payOrder, new StatusListener() {
            @Override
            public void onStatus(int statusCode) {
                LogUtils.d("vivo支付结果 -->" + statusCode);
                // Every status the Vivo SDK returns goes through handlePayCode, which decides
                // between the success, cancel and failure paths.
                handlePayCode(statusCode);
            }
        });
    }
}
