/*
 * A base class whose methods all have empty bodies, from init and login through role reporting,
 * pay and logout to the lifecycle and permission hooks. A subclass overrides only the calls it
 * supports, and any call it leaves alone does nothing. Because the class is abstract, it is only
 * used through a subclass.
 */
package com.brabevio.sdk.oversea.core.core;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;

public abstract class SdkAbsCore {

    public void init(Activity activity, int productId, String channelMark, TSdkCallback callback) {
    }

    public void getRegion(TSdkCallback callback) {
    }

    public void dispose() {
    }

    public void onDestory() {
    }

    public void onResume() {
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void querySkuDetails() {
    }

    public void userLogin(Activity activity) {
    }

    public void enterGame(RoleData role) {
    }

    public void upGradeRole(RoleData role) {
    }

    public void showFloatStore(boolean toShow) {
    }

    public void pay(PayInfo payInfo) {
    }

    public void userLogout() {
    }

    public void userSwitch(Activity activity) {
    }
}
