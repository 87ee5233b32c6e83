/*
 * Computes the MD5 digest of a string's default-charset bytes and returns it as lowercase hex. md5
 * always asks for the full 32-character form. Any other length passed to formatHex would return
 * only the middle 16 characters, at indices 8 to 23.
 */
package com.account.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
  public static String md5(String key) {
    return md5With(key, (byte)32);
  }
  private static String md5With(String plain, byte hexLength) {
    byte byteArr[] = null;
    try {
    	byteArr = digestMd5(plain);
    } catch (NoSuchAlgorithmException e) {
    	e.printStackTrace();
    }
    return formatHex(byteArr, hexLength);
  }

  private static String toHexString(byte bytes[])
  {
    StringBuffer stringbuffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Bytes are signed, so -1 becomes 255 and prints as ff; values below 16 get a leading zero,
      // so 10 prints as 0a, keeping two characters per byte.
      int value = bytes[i];
      if (value < 0) {
        value += 256;
      }
      if (value < 16) {
        stringbuffer.append("0");
      }
      stringbuffer.append(Integer.toHexString(value));
    }
    return stringbuffer.toString();
  }
  private static String formatHex(byte bytes[], byte hexLength)
  {
    String s = toHexString(bytes);
    if (32 == hexLength) {
      return s;
    }
    return s.substring(8, 24);
  }
  private static byte[] digestMd5(String plain) throws NoSuchAlgorithmException {
    MessageDigest messagedigest = MessageDigest.getInstance("MD5");
    messagedigest.update(plain.getBytes());
    return messagedigest.digest();
  }
}
