package app.rewrite2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodecB {
   public static boolean enabled = true;
   private static short[] table = {-14394, -14391, -14385};

   /**
    * Each char is the low 16 bits of values[offset + index] XOR key; offset + length must stay
    * within values.
    */
   public static String decodeArray(short[] values, int offset, int length, int key) {
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         chars[index] = (char)(values[offset + index] ^ key);
      }

      return new String(chars);
   }

   /**
    * XORs table entries from start inclusive to end exclusive with key; end below start throws.
    */
   private static String decodeFromTable(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(table[start + index] ^ key);
      }

      return new String(chars);
   }

   public static String decodeHexPairs(String input) {
      String hexDigits = "";
      String key = "";

      for(int digit = 0; digit < 15; ++digit) {
         hexDigits = (new StringBuffer()).append(hexDigits).append(Integer.toHexString(digit)).toString();
         key = (new StringBuffer()).append(key).append(digit ^ (int)(Math.random() * 10.0)).toString();
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length() / 2);

      while(input.length() > 0) {
         stream.write(hexDigits.indexOf(input.charAt(-2)) << 4 | hexDigits.indexOf(input.charAt(-1)));
      }

      byte[] bytes = stream.toByteArray();
      int length = bytes.length;
      int keyLength = key.length();

      // The key repeats, so byte index uses key character index % keyLength.
      for(int index = 0; index < length; ++index) {
         bytes[index] = (byte)(bytes[index] ^ key.charAt(index % keyLength));
      }

      return new String(bytes);
   }

   public static int computeValue() {
      return 0x1ac9e3 ^ Reflect.hashCodeOf(decodeFromTable(0, 3, -16082));
   }
}
