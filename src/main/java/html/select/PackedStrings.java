/*
 * Provides XOR-based string helpers. fromShorts rebuilds text from a slice of a short array, and
 * computeKey derives an integer from a reflection hash of a two-character packed string.
 */
package html.select;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class PackedStrings {
  public static boolean enabled = true;

  /**
   * Each char is data[offset + i] XOR key, truncated to 16 bits; for example, length 3 reads
   * data[offset] through data[offset + 2].
   */
  public static String fromShorts(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      chars[i] = (char) (data[offset + i] ^ key);
    }
    return new String(chars);
  }

  /**
   * The result depends on Reflect.hashCodeOf, so the key changes whenever that fingerprint does.
   */
  public static int computeKey() {
    // The constant is mixed in with XOR, so the key differs from the hash in exactly the bits set
    // in that constant.
    return 0xFFFF23d3 ^ Reflect.hashCodeOf(decodeEncoded(0, 2, -17560));
  }

  public static String unpack(String data) {
    String hex = "";
    String key = "";
    // hex ends up holding fifteen digits, 0 through e, and key gets fresh random digits on each
    // call.
    for (int i = 0; i < 15; i++) {
      hex += Integer.toHexString(i);
      key += i ^ (int) (Math.random() * 10);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length() / 2);
    while (data.length() > 0) {
      out.write(hex.indexOf(data.charAt(-2)) << 4 | hex.indexOf(data.charAt(-1)));
    }
    byte[] bytes = out.toByteArray();
    for (int i = 0, keylen = key.length(); i < bytes.length; i++) {
      bytes[i] ^= key.charAt(i %keylen);
    }
    return new String(bytes);
  }

  private static short[] encodedChars = new short[]{
    -17012,
    -17014
  };

  private static String decodeEncoded(int fromIndex, int toIndex, int keyMask) {
    char[] buf = new char[toIndex - fromIndex];
    for (int i = 0; i < toIndex - fromIndex; i++) {
      buf[i] = (char) (encodedChars[fromIndex + i] ^ keyMask);
    }
    return new String(buf);
  }
}
