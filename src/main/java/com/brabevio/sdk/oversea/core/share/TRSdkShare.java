/*
 * A lazily created singleton looks up the SHARE object for the caller's channel string through
 * ChannelFactory and hands the share to it. An unknown channel is logged and answered with result
 * 3002 and a message naming the channel.
 */
package com.brabevio.sdk.oversea.core.share;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.channel.ChannelFactory;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class TRSdkShare {

    private static TRSdkShare instance;

    private TRSdkShare() {
    }

    public static synchronized TRSdkShare getInstance() {
        if (instance == null) {
            instance = new TRSdkShare();
        }
        return instance;
    }

    public void share(Activity activity, String channel, TRShareContent content, TSdkCallback callback) {
        // The channel string is used exactly as given, so it must match the config spelling;
        // unlike tracking, no enum is involved.
        TRSdkAbsShare absShare = (TRSdkAbsShare) ChannelFactory.create(channel, "SHARE");
        if (absShare != null) {
            absShare.share(activity, content, callback);
        } else {
            LogUtils.d("share channel not found: " + channel);
            // With a null callback an unknown channel goes unreported except in the log.
            if (callback != null) {
                callback.onResult(new SDKResult(3002, null, String.format("Unsupported share channel: %s", channel)));
            }
        }
    }
}
