/*
 * Turns a channel name and type into a new object by looking up the class name in TSdkCore's
 * loaded channels and instantiating it by reflection.
 */
package com.brabevio.sdk.oversea.core.channel;

import com.brabevio.sdk.oversea.core.core.TSdkCore;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

public class ChannelFactory {

    // A new instance of the class the loaded channel configs name for this channel and type, or null.
    public static Object create(String name, String type) {
        // Relies on getChannelsFor returning a non-null map for the type; a name missing from that
        // map gives null.
        ChannelEntry entry = TSdkCore.getInstance().getChannelsFor(type).get(name);
        if (entry == null) {
            LogUtils.d("turing", "No " + type + " channel named " + name);
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. A missing class or a failing
            // constructor is logged and yields null instead of throwing.
            return Class.forName(entry.getClassName()).newInstance();
        } catch (Exception e) {
            LogUtils.e("turing", "Create channel " + name + "/" + type + " error: " + e);
            return null;
        }
    }
}
