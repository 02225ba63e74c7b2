/*
 * Combines the XOR and hex decoding helpers used by the other decoders with findView, which looks
 * up a child view by id only while Decoder.hashSeed() is negative. decodeRange reads encodedChars:
 * the first two entries feed decodeString and the last three feed getMagic.
 */
package app.viewmodel;

import android.view.View;

import app.binding.ViewFinder;

import java.io.ByteArrayOutputStream;

import app.core.Decoder;
import app.util3.Reflect;

public class ViewTextDecoder {
  public static String decodeShorts(short[] data, int start, int len, int key) {
    char[] result = new char[len];
    // Each char is data[start + i] XOR key; len sets the output length, and start + len must stay
    // within data.
    for (int i = 0; i < len; i++) result[i] = (char) (data[start + i] ^ key);
    return new String(result);
  }
  private static short[] encodedChars = {-23605, -20720, -15901, -15904, -15902};
  private static String decodeRange(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) result[i] = (char) (((int) encodedChars[start + i]) ^ key);
    return new String(result);
  }
  public static View findView(Object viewObj, int id) {
    // Returns the found view only while Decoder.hashSeed() is negative, otherwise null; viewObj
    // must be a View, or the cast throws.
    return Decoder.hashSeed() < 0 ? ViewFinder.findChildViewById((View) viewObj, id) : null;
  }

  public static String decodeString(String s) {
      int pos = 0;
      String code = "";
      String k = "";
      for (int i = 0; i < 15; i++) {
          // The alphabet built here covers 0 to e but not f, so indexOf gives -1 for f.
          code += Integer.toHexString(i);
          int ra = (int) (Math.random() * 10);
          k += ra ^ i;
      }
      ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
      for (int i = 0; i < s.length(); i += 2) {
          // Every two input characters make one byte, so a 10-character s yields 5 bytes. An odd
          // length throws at charAt(i + 1).
          baos.write(code.indexOf(s.charAt(i)) << 4 | code.indexOf(s.charAt(i + 1)));
      }
      byte[] u = baos.toByteArray();
      String filler = decodeRange(0, 1, -23638);
      // filler always holds one character, so this loop does not end
      while (filler.length() > 0) {
          filler = "";
          if ("".length() == 0) {
              filler = decodeRange(1, 2, -20623);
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
  public static int seed = 93;

  public static int getMagic() {
    // XORs the fixed constant with Reflect.hashCodeOf of the string decoded from entries 2 to 4.
    return 0x1aaec6 ^ Reflect.hashCodeOf(decodeRange(2, 5, -14590));
  }

}
