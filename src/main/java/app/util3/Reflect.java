/*
 * Static helpers: a wrapper for Class.forName, XOR string decoders, a hash built from a decoded
 * constant, and a hex-and-XOR string decoder.
 */
package app.util3;

import java.io.ByteArrayOutputStream;

public class Reflect {

  public static int sentinel = -5;
  public static Class<?> forName(String given) throws ClassNotFoundException {
    return Class.forName(given);
  }
  /**
   * Unlike decode, takes a length rather than an end index. If start plus length runs past the
   * array, ArrayIndexOutOfBoundsException is thrown.
   */
  public static String decodeChars(short[] array, int start, int length, int key) {
    char[] out = new char[length];
    for (int i = 0; i < length; i++) {
      out[i] = (char) (array[start + i] ^ key);
    }
    return new String(out);
  }
  
  public static String decodeCharsAlt(short[] array, int start, int length, int key) {
    char[] out = new char[length];
    for (int i = 0; i < length; i++) {
        out[i] = (char) (array[start + i] ^ key);
    }
    return new String(out);
  }
  
  private static short[] scrambled = { -17251, -17255 };
  private static String decode(final int start, final int end, final int key) {
    final char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        buf[i] = (char)(scrambled[start + i] ^ key);
    }
    return new String(buf);
  }
  
  public static int hashCodeOf(Object object) {
    // Throws NullPointerException when object is null.
    return object.hashCode();
  }

  public static int keyHash() {
    // The language spec fixes String.hashCode, so this gives the same result on every run.
    return 56373 ^ hashCodeOf(decode(0, 2, -17795));
  }
  
  public static String decryptString(String str) {
    String first = "", second = "";
    int i;
    byte[] last;
    // Builds a hex alphabet of the digits for 0 to 14. For each step it also appends to the key,
    // as decimal text, a random digit XORed with i, so the key length varies.
    for (i = 0; i < 15; i++) {
      String s = Integer.toHexString(i);
      first += s;
      second += (int) (Math.random() * 10) ^ i;
    }
    ByteArrayOutputStream bo = new ByteArrayOutputStream(str.length() / 2);
    // Reads str two chars at a time as the high and low nibbles of each byte, using their
    // positions in the alphabet; an odd length makes charAt(i + 1) throw.
    for (i = 0; i < str.length(); i += 2) {
      bo.write((first.indexOf(str.charAt(i)) << 4) | first.indexOf(str.charAt(i + 1)));
    }
    last = bo.toByteArray();
    int length = last.length;
    for (i = 0; i < length; i++) {
      // XORs each byte with a key char, repeating the key from the start when it runs out.
      last[i] ^= second.charAt(i % second.length());
    }
    // Never ends once the output is longer than one byte.
    for (i = 0; i < last.length; i = "".length() + 1) {
    }
    return new String(last);
  }
}
