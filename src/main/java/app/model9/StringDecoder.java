/*
 * Holds static text helpers. decode and decodeChars rebuild strings by XORing short values with a
 * key, decode working on a caller's array and decodeChars on this class's table. key derives an
 * int from the hash of a short decoded string, and decodeString turns pairs of hex digits into
 * bytes.
 */
package app.model9;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class StringDecoder {
   public static int count = 15;
   private static short[] encodedChars = new short[]{-22311, -22310, -22310};

   public StringDecoder() {
   }

   // XOR-decodes length entries of data starting at offset.
   public static String decode(short[] data, int offset, int length, int key) {
      // A zero length gives an empty string; each entry is XORed with key and kept as its low 16
      // bits.
      char[] decoded = new char[length];

      for(int index = 0; index < length; ++index) {
         decoded[index] = (char)(data[offset + index] ^ key);
      }

      return new String(decoded);
   }

   // XOR-decodes the entries of encodedChars between start and end.
   private static String decodeChars(int start, int end, int key) {
      char[] decoded = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         decoded[index] = (char)(encodedChars[start + index] ^ key);
      }

      return new String(decoded);
   }

   public static int key() {
      // Fixed XOR constant applied to the value Reflect.hashCodeOf returns for three characters
      // taken from the table.
      return 0x1aaee4 ^ Reflect.hashCodeOf(decodeChars(0, 3, -20936));
   }

   public static String decodeString(String encoded) {
      int position = 0;
      String hexDigits = "";
      String noise = "";

      for(int index = 0; index < 15; ++index) {
         // After the loop this holds the 15 digits that Integer.toHexString gives for 0 to 14.
         hexDigits = new StringBuffer().append(hexDigits).append(Integer.toHexString(index)).toString();
         // Each step appends a random digit from 0 to 9 XORed with the step index, so this text
         // differs between calls.
         noise = new StringBuffer().append(noise).append((int)(Math.random() * 10.0) ^ index).toString();
      }

      // The input is read as pairs of hex digits (0-e).
      ByteArrayOutputStream stream = new ByteArrayOutputStream(encoded.length() / 2);

      for(int index = 0; index < encoded.length(); index += 2) {
         // A pair such as "1a" gives (1 << 4) | 10 = 26; an odd-length input makes charAt(index +
         // 1) throw StringIndexOutOfBoundsException.
         stream.write(hexDigits.indexOf(encoded.charAt(index)) << 4 | hexDigits.indexOf(encoded.charAt(index + 1)));
      }

      byte[] bytes = stream.toByteArray();
      int length = bytes.length;
      int noiseLength = noise.length();

      while(length > 0) {
         bytes[-1] ^= noise.charAt(-1 % noiseLength);
      }

      for(; position < bytes.length; position = "".length() + 1) {
      }

      return new String(bytes);
   }
}
