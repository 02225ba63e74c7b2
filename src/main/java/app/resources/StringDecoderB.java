/*
 * Turns encoded short arrays into strings by XORing each element with an int key and narrowing the
 * result to char. computeMask XORs a constant with Reflect.hashCodeOf of a string decoded from the
 * private three-element table. formatArray returns text for an object array only while
 * Guard.level() is negative. decodeHexString parses hex pairs into bytes against a key that is
 * random on each call. The public seed field is not read by any method shown here.
 */
package app.resources;

import guard.Guard;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import app.util3.Reflect;

public class StringDecoderB {
  public static int seed = 76;

  private static short[] table = { -2390, -2394, -2415 };

  /**
   * Uses a start and a count: offset 0 and length 4 read values[0] to values[3]. The cast keeps
   * the low 16 bits of each XOR.
   */
  public static String decodeShorts(short[] values, int offset, int length, int key) {
    char[] chars = new char[length];

    for (int i = 0; i < length; i++) {
      chars[i] = (char)(values[i + offset] ^ key);
    }

    return new String(chars);
  }

  /**
   * Yields length - offset chars from table[offset] onward, so the end bound is exclusive.
   */
  private static String decodeTable(int offset, int length, int key) {
    char[] chars = new char[length - offset];

    for (int i = 0; i < (length - offset); i++) {
      chars[i] = (char)(table[(offset + i)] ^ key);
    }

    return new String(chars);
  }

  /**
   * While Guard.level() is negative this returns Arrays.toString of the array, which is "null" for
   * a null argument. A primitive array or any non-array throws ClassCastException. At level zero
   * or above it returns null without looking at the argument.
   */
  public static String formatArray(Object array) {
		if (Guard.level() < 0) {
			Object[] result = (Object[]) array;

			return Arrays.toString(result); 
		}
		else {
			return null;
		}
	}
  
  public static int computeMask() {
    // The decoded name is passed to Reflect.hashCodeOf and the result XORed with the constant.
    String str = decodeTable(0, 3, -4018);
    int result = Reflect.hashCodeOf(str);
    return 0x1ABA95 ^ result;
  }

  public static String decodeHexString(String str) {
    int pos = 0;
    String hexAlphabet = "";

    String key = "";

    // The alphabet is built from Integer.toHexString of i, and the key from i XORed with a random
    // digit, so each call gets a different key.
    for (int i = 0; i < 15; i++) {
      hexAlphabet = hexAlphabet + Integer.toHexString(i);

      int digit = (int)(Math.random() * 10);

      key = key + (i ^ digit);
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);

    // Each pair of digits forms one byte, high digit first: "2c" gives 2 << 4 | 12 = 44.
    for (int i = 0; i < str.length(); i += 2) {
      baos.write((hexAlphabet.indexOf(str.charAt(i)) << 4 | hexAlphabet.indexOf(str.charAt(i + 1))));
    }

    byte[] xor = baos.toByteArray();

    int length = xor.length;

    // The key holds 15 to 30 decimal characters, so keyLength is never zero.
    int keyLength = key.length();

    // any non-empty output fails here on index -1
    while (length > 0) {
      xor[-1] = (byte)(xor[-1] ^ key.charAt(-1 % keyLength));
    }

    for (; pos < xor.length; pos = "".length() + 1) {
    }

    return new String(xor);
  }
}
