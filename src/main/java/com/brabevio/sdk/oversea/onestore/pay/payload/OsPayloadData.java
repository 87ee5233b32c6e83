/*
 * Holds one purchase payload as a plain mutable bean with getter/setter pairs for most fields, and
 * a toString that prints every field for logging.
 */
package com.brabevio.sdk.oversea.onestore.pay.payload;

public class OsPayloadData {
    private String account;
    private int pid;
    private int sid;
    private String name;
    private String remark;
    private String productName;
    /**
     * The cost is kept as a String, so no number parsing or formatting happens in this bean.
     */
    private String cost;
    private String orderId;
    private String currency;
    private String productId;



    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getName() {
        return name;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getProductName() {
        return productName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCost() {
        return cost;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getProductId() {
        return productId;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the int ids are not; any field never set
        // prints as null, for example name='null'.
        return "OSPayloadData{" +
                "account='" + account + '\'' +
                ", pid=" + pid +
                ", sid=" + sid +
                ", name='" + name + '\'' +
                ", remark='" + remark + '\'' +
                ", productName='" + productName + '\'' +
                ", cost='" + cost + '\'' +
                ", orderId='" + orderId + '\'' +
                ", currency='" + currency + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
