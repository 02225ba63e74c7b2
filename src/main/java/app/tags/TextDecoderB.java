/*
 * Parses a hex string into bytes and XORs each byte with a key string built from Math.random. It
 * also offers the same short-to-char XOR helpers as the other decoders, and getMagic, which XORs a
 * constant with Reflect.hashCodeOf of the three-entry encodedChars table decoded in full.
 */
package app.tags;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextDecoderB {
  public static String decodeShorts(short[] data, int start, int len, int key) {
    char[] result = new char[len];
    // Each char is the input short XOR key; start + len must stay within data.
    for (int i = 0; i < len; i++) result[i] = (char) (data[start + i] ^ key);
    return new String(result);
  }
  private static short[] encodedChars = {25647, 25644, 25642};
  private static String decodeRange(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) result[i] = (char) (((int) encodedChars[start + i]) ^ key);
    return new String(result);
  }
  public static int getMagic() {
    return 0x1abe5c ^ Reflect.hashCodeOf(decodeRange(0, 3, 25290));
  }

  public static int seed = -65;

  public static String decodeString(String s) {
      String code = "";
      String k = "";
      for (int i = 0; i < 15; i++) {
          code += Integer.toHexString(i);
          int ra = (int) (Math.random() * 10);
          // Each piece of k is the decimal form of ra ^ i, a value from 0 to 15, so k is 15 to 30
          // characters long.
          k += ra ^ i;
      }
      // the hex alphabet is never empty, so this loop does not end
      while (code.length() > 0) {}
      ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
      for (int i = 0; i < s.length(); i += 2) {
          // High nibble first: "2b" gives 2 << 4 | 11 = 43.
          baos.write(code.indexOf(s.charAt(i)) << 4 | code.indexOf(s.charAt(i + 1)));
      }
      byte[] u = baos.toByteArray();
      int l = k.length();
      int len = u.length;
      for (int i = 0; i < len; i++) {
          // Every byte is XORed with the char code of k at i modulo k's length, so k repeats
          // across inputs longer than itself.
          u[i] = (byte) (u[i] ^ k.charAt(i % l));
      }

      return new String(u);
  }
}
