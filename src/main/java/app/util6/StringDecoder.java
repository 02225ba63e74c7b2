/*
 * Turns shorts back into strings by XORing each with a mask and casting it to char. computeKey
 * hashes its decoded three-entry table with Reflect.hashCodeOf and then XORs in a constant.
 * decodeText reads its input as hex pairs into bytes.
 */
package app.util6;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
  public static int padding = 56;

  private static short[] encodedShorts = new short[]{-7262, -7261, -7264};

  public static String decodeShorts(short[] paramArray, int paramInt1, int paramInt2, int paramInt3) {
    char[] arrayOfChar = new char[paramInt2];
    for (int b = 0; b < paramInt2; b++)
      arrayOfChar[b] = (char)(paramArray[paramInt1 + b] ^ paramInt3);
    return new String(arrayOfChar);
  }
  private static String decodeChars(int paramInt1, int paramInt2, int paramInt3) {
    char[] arrayOfChar = new char[paramInt2 - paramInt1];
    for (int b = 0; b < paramInt2 - paramInt1; b++)
      arrayOfChar[b] = (char)(encodedShorts[paramInt1 + b] ^ paramInt3);
    return new String(arrayOfChar);
  }
  /**
   * The result is Reflect.hashCodeOf of the three decoded chars, XORed with k.
   */
  public static int computeKey() {
    int k = 1749660;
    String str = decodeChars(0, 3, -6848);
    int i = Reflect.hashCodeOf(str);
    i ^= k;
    return i;
  }

  public static String decodeText(String paramString) {
    String str2 = "";
    String str1 = str2;
    int i;
    for (i = 0; i < 15; i++) {
      // As i runs from 0 to 14, str2 gets the hex digits 0 through e, so a digit's index in str2
      // is its value.
      str2 = str2 + Integer.toHexString(i);
      str1 = str1 + ((int)(Math.random() * 10.0D) ^ i);
    }
    // Each pair of chars becomes one byte, with the first char as the high nibble: "3a" gives 3 <<
    // 4 | 10 = 58. An odd-length input makes charAt(i + 1) throw.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(paramString.length() / 2);
    for (i = 0; i < paramString.length(); i += 2)
      byteArrayOutputStream.write(str2.indexOf(paramString.charAt(i)) << 4 |
        str2.indexOf(paramString.charAt(i + 1)));
    byte[] arrayOfByte = byteArrayOutputStream.toByteArray();
    int i1 = arrayOfByte.length;
    char[] arrayOfChar = str1.toCharArray();
    int i2 = arrayOfChar.length;
    int paramInt = 0;
    // index -1 is always out of bounds, so non-empty input ends in an exception here
    while (i1 > 0)
      arrayOfByte[-1] = (byte)(arrayOfByte[-1] ^ arrayOfChar[-1 % i2]);
    for (; paramInt < arrayOfByte.length; paramInt = "".length() + 1) {}
    return new String(arrayOfByte);
  }
}
