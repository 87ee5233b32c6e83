/*
 * Holds a role's server and character details as strings and turns them into a fresh HashMap with
 * one entry per field, which PayOrder.toMap then extends with the order's own keys.
 */
package com.vivo.unionpay.sdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏角色信息
 */
public class RoleInfo {
    /**
     * 服务器id
     */
    private String serviceAreaId;
    /**
     * 服务器名称
     */
    private String serviceAreaName;
    /**
     * 游戏角色id
     */
    private String roleId;
    /**
     * 游戏角色名
     */
    private String roleName;
    /**
     * 游戏角色等级
     */
    private String roleGrade;

    /**
     * Each call builds a new map, so callers may add to it without touching this object; fields
     * never set are stored as null values, which HashMap accepts.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("roleGrade", roleGrade);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("serviceAreaId", serviceAreaId);
        map.put("serviceAreaName", serviceAreaName);
        return map;
    }

    public void setServiceAreaId(String serviceAreaId) {
        this.serviceAreaId = serviceAreaId;
    }

    public void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleGrade(String roleGrade) {
        this.roleGrade = roleGrade;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names, while toMap uses the plain field names as keys.
        return "VivoRoleInfo{" +
                "mServiceAreaId='" + serviceAreaId + '\'' +
                ", mServiceAreaName='" + serviceAreaName + '\'' +
                ", mRoleId='" + roleId + '\'' +
                ", mRoleName='" + roleName + '\'' +
                ", mRoleGrade='" + roleGrade + '\'' +
                '}';
    }
}
