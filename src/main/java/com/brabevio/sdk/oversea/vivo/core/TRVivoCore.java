/*
 * Adapts the Vivo channel to the shared SdkAbsCore interface by passing region lookups and SDK
 * init straight on to the VivoSdkCore singleton.
 */
package com.brabevio.sdk.oversea.vivo.core;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.core.SdkAbsCore;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class TRVivoCore extends SdkAbsCore {
    @Override
    public void getRegion(TSdkCallback callback) {
        VivoSdkCore.getInstance().getRegion(callback);
    }

    @Override
    public void init(Activity context, int gameId, String gameKey, final TSdkCallback callback) {
        LogUtils.d("VIVO 初始化");
        // Logs first, then hands every argument unchanged to the singleton, which does the actual
        // work.
        VivoSdkCore.getInstance().init(context, gameId, gameKey, callback);
    }
}
