/*
 * Reads a whole stream into a UTF-8 string and inflates it first when it starts with the gzip
 * magic bytes. The first two bytes are only peeked, so they stay in the stream for whichever
 * reader follows.
 */
package com.vivo.device;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class GzipReader {

    /**
     * Joins two bytes big-endian, e.g. 0x1f and 0x8b give 0x1f8b.
     */
    private static int readShort(byte[] buf) {
        return (buf[0] << 8) | (buf[1] & 0xff);
    }

    public static String readGzipString(InputStream inputStream) {
        String jsonString = null;
        InputStream is = null;
        try {
            BufferedInputStream bs = new BufferedInputStream(inputStream);
            byte buf[] = new byte[2];
            // mark plus reset lets the two header bytes be read again by the gzip or plain reader.
            bs.mark(2);
            int readCount = bs.read(buf);
            bs.reset();
            int head = readShort(buf);
            // An empty stream gives readCount -1 and a one-byte stream leaves buf[1] at 0, so both
            // take the plain path; an empty stream yields "".
            if (readCount != -1 && head == 0x1f8b) {
                is = new GZIPInputStream(bs);
            } else {
                is = bs;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(is, "utf-8");
            char[] chars = new char[100];
            int length = 0;
            StringBuffer sb = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop.
            while ((length = inputStreamReader.read(chars)) > 0) {
                sb.append(chars, 0, length);
            }
            jsonString = sb.toString();
            bs.close();
            inputStreamReader.close();
            is.close();
        } catch (Exception ex) {
            // A failure before the text is built leaves null as the result.
            ex.printStackTrace();
        } finally {
            // also after a failed read, so the gzip stream's inflater is released
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Logs the full decoded content at debug level.
        Log.d("HttpTask", "getJsonStringFromGZIP net output : " + jsonString);
        return jsonString;
    }
}
