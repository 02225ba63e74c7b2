package app.rewrite2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringCodecA {
   public static int marker = -3;
   private static short[] table = {-14342, -14342, -14344};

   /**
    * Each char is the low 16 bits of values[offset + index] XOR key. offset + length must not
    * exceed values.length, and length 0 yields an empty string.
    */
   public static String decodeArray(short[] values, int offset, int length, int key) {
      char[] chars = new char[length];

      for(int index = 0; index < length; ++index) {
         chars[index] = (char)(values[offset + index] ^ key);
      }

      return new String(chars);
   }

   /**
    * Same XOR over the private table, from start inclusive to end exclusive; end below start
    * throws.
    */
   private static String decodeFromTable(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(table[start + index] ^ key);
      }

      return new String(chars);
   }

   public static int computeValue() {
      return 0xffe54962 ^ Reflect.hashCodeOf(decodeFromTable(0, 3, -16103));
   }

   public static String decodeHexPairs(String input) {
      String hexDigits = "";
      String key = "";

      for(int digit = 0; digit < 15; ++digit) {
         hexDigits = (new StringBuffer()).append(hexDigits).append(Integer.toHexString(digit)).toString();
         key = (new StringBuffer()).append(key).append(digit ^ (int)(Math.random() * 10.0)).toString();
      }

      ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length() / 2);

      // Two characters make one byte, high nibble first; an odd-length input throws at the last
      // pair.
      for(int position = 0; position < input.length(); position += 2) {
         stream.write(hexDigits.indexOf(input.charAt(position)) << 4 | hexDigits.indexOf(input.charAt(position + 1)));
      }

      byte[] bytes = stream.toByteArray();
      int remaining = bytes.length;
      int keyLength = key.length();

      while(remaining > 0) {
         int slot = -1 % keyLength;
         bytes[slot] = (byte)(bytes[slot] ^ key.charAt(-1 % keyLength));
      }

      int index = "".length();

      while(index < bytes.length) {
         ++index;
      }

      return new String(bytes);
   }
}
