/*
 * Immutable holder for one Android permission name, read by PermissionManager when checking and
 * requesting.
 */
package com.brabevio.sdk.oversea.core.permission;

public class PermissionWrapper {

    private final String permission;

    public PermissionWrapper(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
