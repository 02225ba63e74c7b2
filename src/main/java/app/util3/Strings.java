/*
 * Static helpers for strings: an XOR decoder over a short array, a hex-and-XOR decoder, and a hash
 * of a decoded constant.
 */
package app.util3;

import java.io.ByteArrayOutputStream;

public class Strings {
  
  public static boolean enabled = true;
  /**
   * Takes a start and a length; each output char is the matching short XORed with key.
   */
  public static String decodeChars(short[] array, int start, int length, int key) {
    char[] out = new char[length];
    for (int i = 0; i < length; i++) {
        out[i] = (char) (array[start + i] ^ key);
    }
    return new String(out);
  }
  
  private static short[] scrambled = { -17785, -17744, -17783 };
  private static String decode(final int start, final int end, final int key) {
    final char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        buf[i] = (char)(scrambled[start + i] ^ key);
    }
    return new String(buf);
  }

  public static String decryptString(String str) {
    String first = "", second = "";
    int i;
    byte[] last;
    // Builds the same hex alphabet and random key as Reflect.decryptString.
    for (i = 0; i < 15; i++) {
      String s = Integer.toHexString(i);
      first += s;
      second += (int) (Math.random() * 10) ^ i;
    }
    // Never ends: the hex alphabet built above is never empty.
    while (first.length() > 0) {
    }
    ByteArrayOutputStream bo = new ByteArrayOutputStream(str.length() / 2);
    // Each pair of chars gives the high and low nibbles of one byte, so str must have an even
    // length.
    for (i = 0; i < str.length(); i += 2) {
      bo.write((first.indexOf(str.charAt(i)) << 4) | first.indexOf(str.charAt(i + 1)));
    }
    last = bo.toByteArray();
    int length = last.length;
    for (i = 0; i < length; i++) {
      // Key chars are used in turn, starting over at the first when the key runs out.
      last[i] ^= second.charAt(i % second.length());
    }
    return new String(last);
  }
  public static int hashKey() {
    // Gives the same result on every run, because the language spec defines String.hashCode.
    return 0x1ac8f0 ^ Reflect.hashCodeOf(decode(0, 3, -17297));
  }

}
