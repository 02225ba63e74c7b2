/*
 * Turns arrays of shorts back into strings by XORing each entry with a mask and casting it to
 * char. computeKey decodes the class's own three-entry table that way, hashes the result with
 * Reflect.hashCodeOf and XORs in a constant.
 */
package app.net;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class ByteStringDecoder {
  public static int padding = -68;

  private static short[] encodedShorts = new short[]{-16564, -16567, -16566};

  /**
   * Reads paramInt2 entries starting at offset paramInt1, so their sum must not exceed the array
   * length. The cast to char keeps the low 16 bits of each XOR result.
   */
  public static String decodeShorts(short[] paramArray, int paramInt1, int paramInt2, int paramInt3) {
    char[] arrayOfChar = new char[paramInt2];
    for (int b = 0; b < paramInt2; b++)
      arrayOfChar[b] = (char)(paramArray[paramInt1 + b] ^ paramInt3);
    return new String(arrayOfChar);
  }
  /**
   * Takes an exclusive end index instead of a length, so equal start and end give an empty string.
   */
  private static String decodeChars(int paramInt1, int paramInt2, int paramInt3) {
    char[] arrayOfChar = new char[paramInt2 - paramInt1];
    for (int b = 0; b < paramInt2 - paramInt1; b++)
      arrayOfChar[b] = (char)(encodedShorts[paramInt1 + b] ^ paramInt3);
    return new String(arrayOfChar);
  }
  /**
   * The result is Reflect.hashCodeOf of the three decoded chars, XORed with k.
   */
  public static int computeKey() {
    int k = 1754456;
    String str = decodeChars(0, 3, -18005);
    int i = Reflect.hashCodeOf(str);
    i ^= k;
    return i;
  }

  public static String decodeText(String str) {
    String s = "";
    String t = s;
    int j;
    for (int h = 0; h < 15; h++) {
      // As h runs from 0 to 14, s grows into the hex digits 0 through e, so each digit's index in
      // s equals its value.
      s = s + Integer.toHexString(h);
      t = t + ((int)(Math.random() * 10) ^ h);
    }
    // s is never empty here, so this loop does not end
    while (s.length() > 0);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);
    for (j = 0; j < str.length(); j += 2)
      baos.write((s.indexOf(str.charAt(j)) << 4 |
         s.indexOf(str.charAt(j + 1))));
    byte[] bytes = baos.toByteArray();
    int i = bytes.length;
    char[] chars = t.toCharArray();
    int charlen = chars.length;
    int k = 0;
    while (k < i) {
      bytes[k] = (byte)(bytes[k] ^ chars[k % charlen]);
      k++;
    }
    return new String(bytes);
  }
}
