/*
 * Streams the XML once, keeping only start tags. A channel tag sets the current name, and each
 * entry tag is added under that name with its type and class. The caller's stream is always
 * closed.
 */
package com.brabevio.sdk.oversea.core.channel;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads assets/tsdk/tsdk_channel_config_*.xml:
 * {@code <channels><channel name="VIVO"><entry type="CORE" class="..."/></channel></channels>}
 */
public class ChannelConfigParser {

    public static ChannelConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ChannelConfig config = new ChannelConfig();
            // Holds the most recent channel name. An entry before any channel tag carries null,
            // which ChannelConfig.add rejects.
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // End tags are skipped, so nesting is not checked: an entry that follows a closed
                // channel still joins that channel.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("channel".equals(parser.getName())) {
                    // A missing attribute comes back as null.
                    name = parser.getAttributeValue(null, "name");
                } else if ("entry".equals(parser.getName())) {
                    String type = parser.getAttributeValue(null, "type");
                    String className = parser.getAttributeValue(null, "class");
                    config.add(name, type, new ChannelEntry(className));
                }
            }
            return config;
        } finally {
            // Runs on success and on any parse error, so the stream belongs to this method once it
            // is passed in.
            in.close();
        }
    }
}
