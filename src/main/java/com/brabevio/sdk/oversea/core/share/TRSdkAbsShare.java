/*
 * Contract for a share channel: TRSdkShare builds the subclass through ChannelFactory and passes
 * the activity, the content and the caller's callback, which the subclass reports through.
 */
package com.brabevio.sdk.oversea.core.share;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.share.model.TRShareContent;

/**
 * A SHARE channel named in the channel configs.
 */
public abstract class TRSdkAbsShare {

    public abstract void share(Activity activity, TRShareContent content, TSdkCallback callback);
}
