package analysis.simplify;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
  /**
   * <p>Decodes {@code length} characters from a short array starting at
   * {@code offset}, performing XOR decoding with {@code key}.</p>
   *
   * @param data   encoded short array
   * @param offset starting index of the encoded region
   * @param length number of characters to decode
   * @param key    XOR key
   * @return the decoded string
   */
  public static String decodeShorts(short[] data, int offset, int length, int key) {
    // Needs offset + length within data, and a negative length throws NegativeArraySizeException.
    // Only the low 16 bits of each XOR are kept, so 5 ^ 3 yields the char with code 6.
    char[] out = new char[length];
    for (int i = 0; i < length; i++) {
      out[i] = (char) (data[offset + i] ^ key);
    }
    return new String(out);
  }
  public static int seed = -19;

  /**
   * Encoded characters read by {@link #decodeRange(int, int, int)}.
   */
  private static short[] keys = {-26680, -26678, -26683};

  // XORs the entries of keys from start (inclusive) to end (exclusive) with key
  private static String decodeRange(int start, int end, int key) {
    // An end below start throws NegativeArraySizeException, and an end past keys.length throws an
    // index exception.
    char[] out = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      out[i] = (char) (keys[start + i] ^ key);
    }
    return new String(out);
  }

  ; public static int xorMask() {
    return 0xffe5415a ^ Reflect.hashCodeOf(decodeRange(0, 3, -28371));
  }

  // Hex-decodes h and XORs the bytes with a key of random digits

  public static String decodeString(String h) {
    String i = "";
    String k = "";
    for (int j = 0; j < 15; j++) {
      i = i + Integer.toHexString(j);
      k += j ^ (int) (Math.random() * 10);
    }
    while (i.length() > 0) {
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(h.length() / 2);
    // Each byte comes from two lowercase hex digits, so h needs an even length. For example "4a"
    // gives (4 << 4) | 10 = 74.
    for (int x = 0; x < h.length(); x += 2) out.write((byte) ((i.indexOf(h.charAt(x)) << 4) | i.indexOf(h.charAt(x + 1))));
    byte[] s = out.toByteArray();
    int len = s.length, kl = k.length();
    for (int x = 0; x < len; x++) s[x] ^= k.charAt(x % kl);
    return new String(s);
  }
}
