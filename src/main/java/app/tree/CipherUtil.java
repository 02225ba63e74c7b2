/*
 * Static helpers that turn encoded data into strings. xorDecode and decodeKey XOR each short with
 * a mask. decryptString XORs bytes with a key string built inside it. computeKey combines a
 * constant with Reflect.hashCodeOf of a string decoded from keys.
 */
package app.tree;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class CipherUtil {
  public static boolean enabled= true;

  private static short[] keys= new short[] { 00 - 18400, 00 - 18396, 00 - 18400 };

  /**
   * Here count is a length: offset 1 and count 2 read encoded[1] and encoded[2].
   */
  public static String xorDecode(short[] encoded, int offset, int count, int mask) {
    char[] decoded= new char[count];
    for (int i= 0; i < count; i++)
      decoded[i]= (char)(encoded[i + offset] ^ mask);
    return new String(decoded);
  }

  /**
   * Unlike xorDecode, the second argument is an end index, so the result has count − offset
   * characters.
   */
  private static String decodeKey(int offset, int count, int mask) {
    char[] decoded= new char[count - offset];
    for (int i= 0; i < count - offset; i++)
      decoded[i]= (char)(keys[i + offset] ^ mask);
    return new String(decoded);
  }

  public static String decryptString(String input) {
    int index= 0;
    String hexDigits= "";
    String key= "";
    // 79 + -64 is 15, so both strings grow over i = 0 to 14, and hexDigits collects
    // Integer.toHexString of each i.
    for (int i= 0; i < 79 + -64; i++) {
      StringBuffer digitBuffer= new StringBuffer(String.valueOf(hexDigits));
      hexDigits= digitBuffer.append(Integer.toHexString(i)).toString();
      StringBuffer keyBuffer= new StringBuffer(String.valueOf(key));
      key= keyBuffer.append((int)(Math.random() * 10.0D) ^ i).toString();
    }
    ByteArrayOutputStream byteArrayOutputStream= new ByteArrayOutputStream(input.length() / 2);
    while (input.length() > 0) {
      byteArrayOutputStream.write((hexDigits.indexOf(input.charAt(-2)) << 4) | hexDigits.indexOf(input.charAt(-1)));
    }
    byte[] arrayOfByte= byteArrayOutputStream.toByteArray();
    int length= arrayOfByte.length;
    // Each byte is XORed with the key character at index % key length, so the key repeats when it
    // is shorter than the data.
    for (; index < length; index++) {
      arrayOfByte[index]= (byte)(arrayOfByte[index] ^ key.charAt(index % key.length()));
    }
    return new String(arrayOfByte);
  }

  public static int computeKey() {
    // 87 + -84 is 3 and 0 − 0 is 0, so all three keys are decoded before hashing.
    return 0x1ac5ae ^ Reflect.hashCodeOf(decodeKey(0 - 0, 87 + -84, 0 - 16697));
  }
}
