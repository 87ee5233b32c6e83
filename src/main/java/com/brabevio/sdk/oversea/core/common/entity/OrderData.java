/*
 * Holds one order's details: the order id, uid, pid and sid numbers, the product id and name, the
 * amount and currency, and the role's area, name, id and level, plus a url. There are no setters
 * or constructor, so the fields can only be set reflectively. Their names, including the
 * snake_case ones, must match the keys of whatever fills them. Amount is kept as text, so its
 * format is whatever the source sends.
 */
package com.brabevio.sdk.oversea.core.common.entity;

public class OrderData {
    private String order_id;
    private String uid;
    private int pid;
    private int sid;
    private String product_id;
    private String product_name;
    private String amount;
    private String currency;
    private String areaName;
    private String roleName;
    private String roleId;
    private int level;
    private String url;

    public String getOrder_id() {
        return order_id;
    }

    public String getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    public int getSid() {
        return sid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getLevel() {
        return level;
    }

    public String getUrl() {
        return url;
    }
}
