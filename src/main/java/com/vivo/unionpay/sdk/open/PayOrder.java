/*
 * Holds the fields of one payment order, filled through the nested builder and flattened into a
 * string map by toMap. The builder writes straight into a single order instance that it creates in
 * its constructor. So build hands back that same object, and any setter called afterwards still
 * changes it.
 */
package com.vivo.unionpay.sdk.open;

import java.util.Map;

/**
 * The payment order information
 */
public class PayOrder {

    private String appId;
    private RoleInfo roleInfo;
    private String partnerOrderId;
    private String productName;
    private String productPrice;
    private String extInfo;
    private String notifyUrl;
    private String partnerOpenid;
    private String sign;
    private String signType;

    private PayOrder() {
    }

    /**
     * Starts from the role's own map, which RoleInfo.toMap creates anew on each call, then adds
     * the nine order keys to it. The result holds the five role keys plus these nine, since no key
     * is shared. Fields that were never set go in as null values.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = roleInfo.toMap();
        map.put("appId", appId);
        map.put("partnerOrderId", partnerOrderId);
        map.put("productName", productName);
        map.put("productPrice", productPrice);
        map.put("notifyUrl", notifyUrl);
        map.put("extInfo", extInfo);
        map.put("partnerOpenid", partnerOpenid);
        map.put("sign", sign);
        map.put("signType", signType);
        return map;
    }

    @Override
    public String toString() {
        // Prints partnerOrderId under the label transNo and only the length of partnerOpenid, not
        // its value; sign, signType and role info are left out.
        return "appId = " + appId
                + ", productName = " + productName
                + ", productPrice = " + productPrice
                + ", transNo = " + partnerOrderId
                + ", mExtInfo = " + extInfo
                + ", mUid.length = " + partnerOpenid.length()
                + ", mNotifyUrl = " + notifyUrl;
    }

    /**
     * builder
     */
    public static class PayOrderBuilder {

        private PayOrder order;


        /**
         * Every new builder starts with an empty RoleInfo, so toMap can run even if setRoleInfo is
         * never called; setRoleInfo replaces that object rather than copying into it.
         */
        public PayOrderBuilder() {
            order = new PayOrder();
            order.roleInfo = new RoleInfo();
        }

        public PayOrderBuilder setRoleInfo(RoleInfo roleInfo) {
            order.roleInfo = roleInfo;
            return this;
        }

        public PayOrderBuilder setPartnerOrderId(String partnerOrderId) {
            order.partnerOrderId = partnerOrderId;
            return this;
        }


        /**
         * No checks or copies happen here; the returned order is the builder's own instance.
         */
        public PayOrder build() {
            return order;
        }


        public PayOrderBuilder setProductName(String productName) {
            order.productName = productName;
            return this;
        }


        public PayOrderBuilder setProductPrice(String productPrice) {
            order.productPrice = productPrice;
            return this;
        }


        public PayOrderBuilder setAppId(String appId) {
            order.appId = appId;
            return this;
        }


        public PayOrderBuilder setPartnerOpenid(String uid) {
            order.partnerOpenid = uid;
            return this;
        }


        public PayOrderBuilder setExtInfo(String extInfo) {
            order.extInfo = extInfo;
            return this;
        }


        public PayOrderBuilder setNotifyUrl(String notifyUrl) {
            order.notifyUrl = notifyUrl;
            return this;
        }


        public PayOrderBuilder setSign(String sign) {
            order.sign = sign;
            return this;
        }


        public PayOrderBuilder setSignType(String signType) {
            order.signType = signType;
            return this;
        }
    }

}
