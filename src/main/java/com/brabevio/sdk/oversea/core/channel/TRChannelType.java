/*
 * Enumerates channel types; it has a single constant.
 */
package com.brabevio.sdk.oversea.core.channel;

public enum TRChannelType {
    Appsflyer
}
