package analysis.simplify;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class TextDecoder {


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
    // Needs offset + length within data. Only the low 16 bits of each XOR are kept, so 5 ^ 3 gives
    // char code 6.
    char[] out = new char[length];
    for (int i = 0; i < length; i++) {
      out[i] = (char) (data[offset + i] ^ key);
    }
    return new String(out);
  }
  public static int seed = -18;

  /**
   * Encoded characters read by {@link #decodeRange(int, int, int)}.
   */
  private static short[] keys = {-32553, -32553, -32556, -15139, -11293};

  // XORs the entries of keys from start (inclusive) to end (exclusive) with key
  private static String decodeRange(int start, int end, int key) {
    // An end below start throws NegativeArraySizeException.
    char[] out = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      out[i] = (char) (keys[start + i] ^ key);
    }
    return new String(out);
  }

  ; public static int xorMask() {
    return 0x1aaac9 ^ Reflect.hashCodeOf(decodeRange(0, 3, -31177));
  }

  // Hex-decodes h and XORs the bytes with a key of random digits

  public static String decodeString(String h) {
    String i = "";
    String k = "";
    for (int j = 0; j < 15; j++) {
      i = i + Integer.toHexString(j);
      k += j ^ (int) (Math.random() * 10);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(h.length() / 2);
    // h must be even-length lowercase hex. For example "4a" becomes byte 74.
    for (int x = 0; x < h.length(); x += 2) out.write((byte) ((i.indexOf(h.charAt(x)) << 4) | i.indexOf(h.charAt(x + 1))));
    byte[] s = out.toByteArray();
    String marker = decodeRange(3, 4, -15172);
    while (marker.length() > 0) {
      marker = "";
      if (!(("").length() == 0)) break;
      marker = decodeRange(4, 5, -11390);
    }
    int len = marker.length();
    int kl = k.length();
    // Only the first len bytes are XORed, where len is marker's length, not s.length.
    for (int x = 0; x < len; x++) s[x] ^= k.charAt(x % kl);
    for (int x = 0; x < s.length; x = "".length() + 1)
      ;
    return new String(s);
  }

}
