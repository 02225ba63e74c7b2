/*
 * Static helpers parallel to CipherUtil: XOR decoding of short arrays by a mask, a routine that
 * reads hex pairs and XORs the bytes with a key string, and a key derived from Reflect.hashCodeOf
 * of a decoded string. It also has a lookup of the item adapter from a MainActivity.
 */
package app.tree;

import app.pager2.ItemAdapter;
import app.util3.Reflect;
import support.HexStringDecoder;

import java.io.ByteArrayOutputStream;

import ma.dexter.ui.activity.MainActivity;

public class ScrambleUtil {
  public static int seed= 00 - 31;

  private static short[] keys= new short[] { 30224, 30228, 30225 };

  public static String xorDecode(short[] encoded, int offset, int count, int mask) {
    char[] decoded= new char[count];
    for (int i= 0; i < count; i++)
      decoded[i]= (char)(encoded[i + offset] ^ mask);
    return new String(decoded);
  }

  private static String decodeKey(int offset, int count, int mask) {
    char[] decoded= new char[count - offset];
    for (int i= 0; i < count - offset; i++)
      decoded[i]= (char)(keys[i + offset] ^ mask);
    return new String(decoded);
  }

  public static ItemAdapter itemAdapterOf(Object owner) {
    // When the mode is above 0, owner must be a MainActivity or the cast throws. Otherwise the
    // result is null.
    if (HexStringDecoder.getMode() > 0) {
      MainActivity main= (MainActivity)owner;
      return main.itemAdapter;
    }
    return null;
  }

  public static String decryptString(String input) {
    int index= 0;
    String hexDigits= "";
    String key= "";
    for (int i= 0; i < 79 + -64; i++) {
      StringBuffer digitBuffer= new StringBuffer(String.valueOf(hexDigits));
      hexDigits= digitBuffer.append(Integer.toHexString(i)).toString();
      StringBuffer keyBuffer= new StringBuffer(String.valueOf(key));
      key= keyBuffer.append((int)(Math.random() * 10.0D) ^ i).toString();
    }
    ByteArrayOutputStream byteArrayOutputStream= new ByteArrayOutputStream(input.length() / 2);
    // Each pass reads characters i and i + 1 (0 + i + 4 + -3), using the first as the high nibble
    // and the second as the low one. An odd-length input reads past its end on the last pass.
    for (int i= 0; i < input.length(); i+= 2)
      byteArrayOutputStream.write((hexDigits.indexOf(input.charAt(i)) << 4) | hexDigits.indexOf(input.charAt(0 + i + 4 + -3)));
    byte[] arrayOfByte= byteArrayOutputStream.toByteArray();
    int length= arrayOfByte.length;
    // The key repeats: byte i uses key character i % key length.
    for (int i= 0; i < length; i++)
      arrayOfByte[i]= (byte)(arrayOfByte[i] ^ key.charAt(i % key.length()));
    for (; index < arrayOfByte.length; index= "".length() + 1) {}
    return new String(arrayOfByte);
  }

  public static int computeKey() {
    // 87 + -84 is 3, so all three keys are decoded before hashing.
    return 0x1abdd9 ^ Reflect.hashCodeOf(decodeKey(00 - 0, 87 + -84, 28917));
  }
}
