/*
 * Holds parsed channel entries in sorted maps, first by channel name and then by type.
 */
package com.brabevio.sdk.oversea.core.channel;

import java.util.SortedMap;
import java.util.TreeMap;

public class ChannelConfig {

    // channel name -> channel type -> entry
    private final SortedMap<String, SortedMap<String, ChannelEntry>> channels = new TreeMap<>();

    /**
     * Creates the inner map on the first use of a name. A repeated name and type replaces the
     * earlier entry. A null name or type throws NullPointerException, because TreeMap's natural
     * ordering rejects null.
     */
    void add(String name, String type, ChannelEntry entry) {
        if (!channels.containsKey(name)) {
            channels.put(name, new TreeMap<String, ChannelEntry>());
        }
        channels.get(name).put(type, entry);
    }

    /**
     * Returns the live maps, not a copy, so callers can change the config.
     */
    public SortedMap<String, SortedMap<String, ChannelEntry>> getChannels() {
        return channels;
    }
}
