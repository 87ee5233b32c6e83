/*
 * A plain mutable holder for one payment's role, server and product details, with getters, setters
 * and a toString that prints every field.
 */
package com.brabevio.sdk.oversea.core.api;

public class PayInfo {
    /**
     * sid, pid and level are ints that read 0 until set; the String fields read null until set.
     * Nothing here validates or links the values.
     */
    private int sid;
    private String areaName;
    private String roleName;
    private int pid;
    private int level;
    private String roleId;
    private String remark;
    /**
     * Named with an underscore, so its accessors are getChannel_mark and setChannel_mark.
     */
    private String channel_mark;
    private String productId;
    private String currency;
    private String cost;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChannel_mark() {
        return channel_mark;
    }

    public void setChannel_mark(String channel_mark) {
        this.channel_mark = channel_mark;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    @Override
    public String toString() {
        // Unset fields print as 0 or null. For example, a new PayInfo with only cost "0.99" set
        // gives "PayInfo{sid=0, areaName=null, …, currency=null, cost=0.99}".
        return "PayInfo{sid=" + sid + ", areaName=" + areaName + ", roleName=" + roleName + ", pid=" + pid
                + ", level=" + level + ", roleId=" + roleId + ", remark=" + remark + ", channel_mark=" + channel_mark
                + ", productId=" + productId + ", currency=" + currency + ", cost=" + cost + "}";
    }
}
