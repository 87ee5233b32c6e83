/*
 * Subclasses answer through the callback passed to login, and LoginChannelManager.channelLogin
 * passes the data of a 2001 result straight to its listener as the token.
 */
package com.brabevio.sdk.oversea.core.login;

import android.app.Activity;

import com.brabevio.sdk.oversea.core.api.TSdkCallback;

/**
 * Base of a channel's "LOGIN" class named in the channel config. It answers 2001 with the
 * channel's token as data, or another code on failure.
 */
public abstract class TLSdkAbsLogin {

    public abstract void login(Activity activity, TSdkCallback callback);
}
