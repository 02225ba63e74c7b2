/*
 * Static string helpers. decodeShorts and decodeChars rebuild text by XORing each short with a
 * mask, and unmask turns a hex string into bytes and XORs them with a mask built on each call.
 * seed combines a fixed constant with a hash of a decoded key.
 */
package app.graph2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodec {
  public static boolean enabled = true;
  private static short[] encodedChars = {(short) -21486, (short) -21485,
      (short) -21485};

  /**
   * Reads count entries from start, so the caller must keep start + count within chars.
   */
  public static String decodeShorts(short[] chars, int start, int count,
      int mask) {
    char[] result = new char[count];
    for (int i = 0; i < count; i++) {
      result[i] = (char) (chars[start + i] ^ mask);
    }
    return new String(result);
  }

  private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[start + i] ^ key);
    }
    return new String(result);
  }

  // Decodes a hex string and XORs the bytes with a randomly generated mask.
  public static String unmask(String str) {
    String hexChars = "";
    String mask = "";
    // hexChars is built from the digits for 0 through 14. mask appends, for each i, a random digit
    // 0-9 XORed with i, so its contents vary between calls.
    for (int i = 0; i < 15; i++) {
      hexChars = new StringBuffer().append(hexChars).append(Integer.toHexString(
        i)).toString();
      mask = new StringBuffer().append(mask).append(
          (int) (Math.random() * 10.0D) ^ i).toString();
    }

    ByteArrayOutputStream bos = new ByteArrayOutputStream(str.length() / 2);
    // Two chars make one byte, high nibble first. For example, "4a" gives 4 << 4 | 10 = 74. An
    // odd-length input throws StringIndexOutOfBoundsException on the last pair.
    for (int i = 0; i < str.length(); i += 2) {
      int high = hexChars.indexOf(str.charAt(i));
      int low = hexChars.indexOf(str.charAt(i + 1));
      bos.write(high << 4 | low);
    }
    byte[] bytes = bos.toByteArray();

    int keyLen = mask.length();
    // Each byte is XORed with the mask char at i modulo the mask length, cycling through the mask.
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (bytes[i] ^ mask.charAt(i % keyLen));
    }

    for (int i = 0; i < bytes.length; i = "".length() + 1) {
    }

    // The bytes are decoded with the platform default charset.
    return new String(bytes);
  }

  /**
   * The fixed constant is XORed with the int that Reflect.hashCodeOf returns for the decoded key.
   */
  public static int seed() {
    String key = decodeChars(0, 3, -21771);
    return 0xFFE53A79 ^ Reflect.hashCodeOf(key);
  }
}
