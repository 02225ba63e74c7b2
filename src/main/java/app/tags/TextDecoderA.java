/*
 * Offers XOR character decoding over a short array or the private encodedChars table, hex-string
 * parsing into bytes, and getMagic. getMagic XORs a fixed constant with Reflect.hashCodeOf of a
 * three-character string decoded from that table.
 */
package app.tags;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextDecoderA {
  public static String decodeShorts(short[] data, int start, int len, int key) {
    char[] result = new char[len];
    // Each output char is data[start + i] XOR key; with key 1, the value 100 becomes char 101.
    for (int i = 0; i < len; i++) result[i] = (char) (data[start + i] ^ key);
    return new String(result);
  }
  private static short[] encodedChars = {7649, 7654, 7652, 2346, 9882};
  private static String decodeRange(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) result[i] = (char) (((int) encodedChars[start + i]) ^ key);
    return new String(result);
  }
  public static int getMagic() {
    return 0xffe53af3 ^ Reflect.hashCodeOf(decodeRange(0, 3, 6918));
  }

  public static int seed = 82;

  public static String decodeString(String s) {
      int pos = 0;
      String code = "";
      String k = "";
      for (int i = 0; i < 15; i++) {
          // Appends the hex digits of 0 to 14, so the alphabet stops at e, and a digit such as f
          // maps to -1.
          code += Integer.toHexString(i);
          int ra = (int) (Math.random() * 10);
          k += ra ^ i;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
      for (int i = 0; i < s.length(); i += 2) {
          // Two characters make one byte: "ff" gives -1 << 4 | -1, whose low eight bits, 0xFF, are
          // what write stores. An odd-length s throws at charAt(i + 1).
          baos.write(code.indexOf(s.charAt(i)) << 4 | code.indexOf(s.charAt(i + 1)));
      }
      byte[] u = baos.toByteArray();
      String filler = decodeRange(3, 4, 2379);
      // filler always holds one character, so this loop does not end
      while (filler.length() > 0) {
          filler = "";
          if ("".length() == 0) {
              filler = decodeRange(4, 5, 9979);
          }
      }
      int l = k.length();
      int len = filler.length();
      for (int i = 0; i < len; i++) {
          u[i] = (byte) (u[i] ^ k.charAt(i % l));
      }
      for (; pos < u.length; pos = "".length() + 1) {}

      return new String(u);
  }
}
