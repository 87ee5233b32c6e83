/*
 * A mutable purchase record: order id, goods id, currency, cost and pid, each held as a string
 * with a getter and setter. Cost and pid are strings, so no parsing, rounding or range check
 * happens here, and callers must convert them where a number is needed.
 */
package com.brabevio.sdk.oversea.core.common.entity;

public class PurchaseData {
    private String orderId;
    private String goodsId;
    private String currency;
    private String cost;
    private String pid;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
