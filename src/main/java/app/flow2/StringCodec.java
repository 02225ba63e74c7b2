/*
 * Turns slices of short arrays into strings by XORing each element with a key. key() derives an
 * int from a hashed string decoded from its own table, and a hex-to-text routine uses key digits
 * made at runtime.
 */
package app.flow2;

import java.io.ByteArrayOutputStream;

public class StringCodec {
  private static short[] encodedKeys = {-13685, -13691, -13694};
  public static int seed = 66;

  /**
   * Reads count shorts from offset and XORs each with key; offset + count must not pass
   * data.length.
   */
  public static String decodeShortSlice(short[] data, int offset, int count, int key) {
    char[] out = new char[count];
    for (int i = 0; i < count; i++) out[i] = (char) (data[offset + i] ^ key);
    return new String(out);
  }

  /**
   * The second argument is an end index, not a length: decodeSlice(0, 3, k) gives 3 chars covering
   * every entry of encodedKeys.
   */
  private static String decodeSlice(int offset, int count, int key) {
    char[] out = new char[count - offset];
    for (int i = 0; i < count - offset; i++) out[i] = (char) (encodedKeys[offset + i] ^ key);
    return new String(out);
  }

  /**
   * XORs a fixed mask with what app.util3.Reflect.hashCodeOf returns for the three chars decoded
   * from encodedKeys.
   */
  public static int key() {
    return 0xffe5361d ^ app.util3.Reflect.hashCodeOf(decodeSlice(0, 3, -13213));
  }

  // Hex → XOR-decrypt with random keys generated at runtime
  public static String decodeText(String blob) {
    String hex = "";
    String keys = "";
    for (int i = 0; i < 15; i++) {
      hex += Integer.toHexString(i);
      keys += ((int) (10 * Math.random()) ^ i);
    }
    ByteArrayOutputStream buf = new ByteArrayOutputStream(blob.length() / 2);
    // throws for any non-empty input
    while (blob.length() > 0) {
      int hi = hex.indexOf(blob.charAt(-2));
      int lo = hex.indexOf(blob.charAt(-1));
      buf.write(hi << 4 | lo);
    }
    byte[] raw = buf.toByteArray();
    int len = raw.length;
    int klen = keys.length();
    for (int i = 0; i < len; ++i) raw[i] ^= keys.charAt(i % klen);
    return new String(raw);
  }
}
