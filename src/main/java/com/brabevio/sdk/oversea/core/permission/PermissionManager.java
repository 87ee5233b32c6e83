/*
 * A lazily created singleton asks for permissions in two steps. requestPermissions checks every
 * held permission and asks the system only for the missing ones, then parks the callback. The host
 * activity must forward its onRequestPermissionsResult here, which answers and clears the parked
 * callback. The held list starts with one default entry, can be appended to, and clearCache
 * empties it completely.
 */
package com.brabevio.sdk.oversea.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the permissions to request (the SDK's defaults plus those added) and reports 1005 when
 * all are granted, 1006 when any is refused.
 */
public class PermissionManager {

    /**
     * Requests start with this code, and results carrying any other code are ignored by
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 0x2710;

    private static PermissionManager instance;

    /**
     * The list may hold duplicates; requestPermissions collapses them, so each permission is asked
     * for once.
     */
    private final List<PermissionWrapper> wrappers = new ArrayList<>();

    /**
     * Holds the callback of the latest request still awaiting a result; a new request that needs
     * the dialog overwrites it.
     */
    private TSdkCallback pendingCallback;

    private PermissionManager() {
        // The default entry stays until clearCache, so every request includes it unless the list
        // was cleared.
        wrappers.add(new PermissionWrapper("android.permission.READ_PHONE_STATE"));
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void addPermissionWarppers(List<PermissionWrapper> list) {
        // Appends as given, with no duplicate check; a null list throws NullPointerException.
        wrappers.addAll(list);
    }

    public void clearCache() {
        // Also removes the default entry; with an empty list, requestPermissions reports 1005 at
        // once without asking.
        wrappers.clear();
    }

    public void requestPermissions(Activity activity, TSdkCallback callback) {
        // LinkedHashSet drops duplicates and keeps first-seen order, so the dialog lists
        // permissions in the order they were added.
        Set<String> denied = new LinkedHashSet<>();
        for (PermissionWrapper wrapper : wrappers) {
            if (ContextCompat.checkSelfPermission(activity, wrapper.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(wrapper.getPermission());
            }
        }
        if (denied.isEmpty()) {
            // A null callback is allowed here, and the all-granted case then reports nothing.
            if (callback != null) {
                callback.onResult(new SDKResult(1005, null, "permissions granted"));
            }
            return;
        }
        LogUtils.d("request permissions " + denied);
        pendingCallback = callback;
        // The answer comes back through the host activity's onRequestPermissionsResult, which must
        // call this class's method with the same arguments.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores foreign request codes and results that arrive with no callback parked.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        TSdkCallback callback = pendingCallback;
        // The slot is cleared before answering, so a second delivery of the same result is
        // ignored.
        pendingCallback = null;
        // An empty result array, as when the request is interrupted, counts as refused; for
        // example [GRANTED, DENIED] ends false and yields 1006.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(new SDKResult(1005, null, "permissions granted"));
        } else {
            callback.onResult(new SDKResult(1006, null, "permissions refused"));
        }
    }
}
