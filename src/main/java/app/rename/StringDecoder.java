/*
 * Static helpers that turn encoded data into strings. decodeShorts and decode XOR each short with
 * a key to get a char; decodeBytes reads hex pairs into bytes and XORs them with a key string;
 * computeKey combines a constant with a hash that Reflect computes from a decoded string.
 */
package app.rename;

import app.util3.Reflect;

import java.io.ByteArrayOutputStream;

public class StringDecoder {
   public static boolean flag;
   private static short[] encodedTable = new short[]{-20602, -20608, -20608};

   /**
    * Reads length values starting at offset, so offset + length must stay within the array.
    */
   public static String decodeShorts(short[] data, int offset, int length, int key) {
      char[] chars = new char[length];

      for(int i = 0; i < length; ++i) {
         chars[i] = (char)(data[offset + i] ^ key);
      }

      return new String(chars);
   }

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encodedTable[start + i] ^ key);
      }

      return new String(chars);
   }

   public static String decodeBytes(String hex) {
      String digits = "";
      String key = "";

      for(int i = 0; i < 15; ++i) {
         digits = digits + Integer.toHexString(i);
         key = key + ((int)(Math.random() * 10.0D) ^ i);
      }

      while(digits.length() > 0) {
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);

      // Each pair of characters gives one byte, high digit first, and a digit's value is its
      // position in the digits string.
      for(int i = 0; i < hex.length(); i += 2) {
         int high = digits.indexOf(hex.charAt(i));
         out.write(high << 4 | digits.indexOf(hex.charAt(i + 1)));
      }

      byte[] bytes = out.toByteArray();
      int length = bytes.length;
      int keyLength = key.length();

      // The key repeats, so byte i is XORed with key character i modulo the key length.
      for(int i = 0; i < length; ++i) {
         bytes[i] ^= key.charAt(i % keyLength);
      }

      return new String(bytes);
   }

   /**
    * The result depends on Reflect.hashCodeOf. XOR with the same constant gives back the resolved
    * value.
    */
   public static int computeKey() {
      return 0xffe54935 ^ Reflect.hashCodeOf(decode(0, 3, -22171));
   }
}
