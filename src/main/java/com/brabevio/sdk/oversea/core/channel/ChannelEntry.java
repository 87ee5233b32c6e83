/*
 * Holds the immutable class name configured for one channel entry.
 */
package com.brabevio.sdk.oversea.core.channel;

public class ChannelEntry {

    private final String className;

    public ChannelEntry(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
