/*
 * A lazily created singleton routes tracking events. eventTracking always logs the event first,
 * then asks ChannelFactory for the TRACK object built under the channel type's enum name and
 * passes the event on. When no such object exists, the event is only logged. Registration events
 * take a fixed channel and a fixed event name.
 */
package com.brabevio.sdk.oversea.core.manager;

import com.brabevio.sdk.oversea.core.channel.ChannelFactory;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.track.TRSdkAbsTrack;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.Map;

/**
 * Event tracking: each event goes to the TRACK channel that the channel configs name for its
 * TRChannelType, and to the SDK log.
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
        // channel.name() is the exact constant spelling, so the channel config must use that
        // spelling; a null channel throws NullPointerException here, after the log line.
        TRSdkAbsTrack track = (TRSdkAbsTrack) ChannelFactory.create(channel.name(), "TRACK");
        // Null means no TRACK channel is configured for this type; the caller gets no signal of
        // that.
        if (track != null) {
            track.trackEvent(eventName, data);
        }
    }

    /** A new account was registered (a guest account bound to a name and password). */
    public void trackRegisterEvent(Map<String, Object> data) {
        // Callers pass only the data map; the channel and the event name are fixed here.
        eventTracking(TRChannelType.Appsflyer, "af_complete_registration", data);
    }
}
