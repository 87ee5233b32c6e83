/*
 * Contract for a tracking channel; TrackManager calls trackEvent with the event name and the
 * caller's data map as given.
 */
package com.brabevio.sdk.oversea.core.track;

import java.util.Map;

/**
 * A TRACK channel named in the channel configs (for a TRChannelType such as Appsflyer).
 */
public abstract class TRSdkAbsTrack {

    public abstract void trackEvent(String eventName, Map<String, Object> data);
}
