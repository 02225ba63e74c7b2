/*
 * Single shared instance whose only behaviour is a fixed text form, built on each call by XORing
 * scrambled with a key.
 */
package app.util3;

public final class Marker {

  public static final Marker INSTANCE = new Marker();

  @Override
  public String toString() {
    return decode(0, 11, 21255);
  }
  private static short[] scrambled = { 21356, 21352, 21363, 21355, 21358, 21353, 21289, 21330, 21353, 21358, 21363 };
  private static String decode(final int start, final int end, final int key) {
    final char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        buf[i] = (char)(scrambled[start + i] ^ key);
    }
    return new String(buf);
  }
}
