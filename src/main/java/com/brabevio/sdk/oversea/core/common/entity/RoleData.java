/*
 * A mutable description of a game role: server number sid, area name, role name, level, role id,
 * remark and channel_mark, each with a getter and setter. SdkAbsCore takes it in enterGame and
 * upGradeRole.
 */
package com.brabevio.sdk.oversea.core.common.entity;

public class RoleData {
    private int sid;
    private String areaName;
    private String name;
    private int level;
    private String roleId;
    private String remark;
    private String channel_mark;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    @Override
    public String toString() {
        // Prints every field in declaration order and shows null strings as the word null, e.g.
        // RoleData{sid=1, areaName=S1, name=null, level=5, roleId=9, remark=null,
        // channel_mark=null}.
        return "RoleData{sid=" + sid + ", areaName=" + areaName + ", name=" + name + ", level=" + level
                + ", roleId=" + roleId + ", remark=" + remark + ", channel_mark=" + channel_mark + "}";
    }
}
