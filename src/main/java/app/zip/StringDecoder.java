/*
 * Holds helpers that build strings by XORing short values with a delta, a value derived from a
 * hash of one such string, and a public enabled flag. The helpers share no state except the
 * xorKeys table.
 */
package app.zip;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
  public static boolean enabled = true;

  private static short[] xorKeys = {
    -20287, -20288, -20281
  };
  //decode for short table
  public static String decodeShorts(short[] table, int key, int size, int delta) {
    char[] chars = new char[size];
    for (int i = 0; i < size; i++) {
      chars[i] = (char) (table[key+i] ^ delta);
    }
    return new String(chars);
  }
  /**
   * Here size is an end index, so decodeKeyChars(0, 3, d) uses all three xorKeys.
   */
  private static String decodeKeyChars(int key, int size, int delta) {
    char[] chars = new char[size - key];
    for (int i = 0; i < size - key; i++) {
      chars[i] = (char) (xorKeys[key + i] ^ delta);
    }
    return new String(chars);
  }
  /**
   * The result is the constant XORed with Reflect.hashCodeOf of the three-char string built from
   * all the xorKeys.
   */
  public static int magicValue() {
    return 0x1ab288 ^ Reflect.hashCodeOf(decodeKeyChars(0, 3, -18909));
  }
  
  public static String decode(String str) {
    String key = "";
    String k1 = "";
    for (int i = 0; i < 15; i++) {
      key += Integer.toHexString(i);
      k1 += (i ^ (int)(Math.random() * 10));
    }
    // key always holds 15 hex digits, so this loop never ends
    while (key.length() > 0) {
    }
    ByteArrayOutputStream bout = new ByteArrayOutputStream(str.length() / 2);
    for (int i = 0; i < str.length(); i += 2) {
      bout.write((key.indexOf(str.charAt(i)) << 4) | (key.indexOf(str.charAt(i + 1))));
    }
    byte[] bstr = bout.toByteArray();
    for (int i = 0, kl = k1.length(), l = bstr.length; i < l; i++) {
      bstr[i] ^= k1.charAt(i % kl);
    }
    return new String(bstr);
  }
}
