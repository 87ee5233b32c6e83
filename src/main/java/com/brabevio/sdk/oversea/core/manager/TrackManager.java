package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.Map;

/**
 * Event tracking for the TRChannelType channels. Their SDKs (AppsFlyer) are not part of this
 * build, so each event is written to the SDK log only.
 */
public class TrackManager {

    private static TrackManager instance;

    private TrackManager() {
    }

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public void eventTracking(TRChannelType channel, String eventName, Map<String, Object> data) {
        LogUtils.d("eventTracking " + channel + " -->" + eventName + ", data -->" + data);
    }

    /** A new account was registered (a guest account bound to a name and password). */
    public void trackRegisterEvent(Map<String, Object> data) {
        eventTracking(TRChannelType.Appsflyer, "af_complete_registration", data);
    }
}
