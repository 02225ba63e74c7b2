/*
 * Static helpers that share no state except the encodedKeys table, which only decodeEncoded reads.
 * decodeShorts and decodeEncoded XOR short values into chars. key hashes one decoded string
 * through Reflect, and unscramble turns hex text into bytes that are XORed with a key string.
 */
package app.expr2;

import android.support.v4.app._u6dfu6e2u6e8u6dfu6e6;

import app.stream.ClassMeta;
import app.reflection.ClassReference;
import app.util3.Reflect;

import java.io.ByteArrayOutputStream;

public class Strings {
   public static boolean enabled = true;
   private static short[] encodedKeys = {-4370, -4373, -4371};

   /**
    * Reads length entries of data from offset; each char is the short XOR key, kept to 16 bits.
    */
   public static String decodeShorts(short[] data, int offset, int length, int key) {
      char[] cs = new char[length];
      for (int i = 0; i < length; i++) {
         cs[i] = (char) (data[offset + i] ^ key);
      }
      return new String(cs);
   }
   
   private static String decodeEncoded(int from, int to, int key) {
      char[] cs = new char[to - from];
      for (int i = 0; i < to - from; i++) {
         cs[i] = (char) (encodedKeys[from + i] ^ key);
      }
      return new String(cs);
   }
   
   public static ClassMeta classMeta(Object klass) {
      // A ClassMeta comes back only when the static check is negative, otherwise null; klass must
      // be a Class or the cast throws.
      if (_u6dfu6e2u6e8u6dfu6e6._ۣ۟۟ۧۥ() < 0) {
         return ClassReference.of((Class) klass);
      }
      return null;
   }

   /** Returns the resolved value XOR a fixed mask. */
   public static int key() {
      return 0xffe545e6 ^ Reflect.hashCodeOf(decodeEncoded(0, 3, -6134));
   }
   
   /** Hex-decodes s and XORs the bytes with randomly generated digits. */
   public static String unscramble(String s) {
      String hexTable = "";
      StringBuffer keyChars = new StringBuffer();
      
      int i = 0;
      // hexTable gets the digits 0 through e, and keyChars gets the decimal text of i XOR a random
      // digit from 0 to 9, so keyChars differs between calls.
      while (i < 0xf) {
         hexTable = hexTable + Integer.toHexString(i);
         int k = (int) (Math.random() * 0xa);
         keyChars.append(i ^ k);
         i++;
      }
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream(s.length() / 2);
      i = 0;
      while (i < s.length()) {
         // Each pair of input chars forms one byte, high nibble first; s needs an even length or
         // charAt(i + 1) throws.
         baos.write(hexTable.indexOf(s.charAt(i)) << 4 | hexTable.indexOf(s.charAt(i + 1)));
         i += 2;
      }
      
      byte[] raw = baos.toByteArray();
      int len = raw.length;
      int kLen = keyChars.length();
      
      i = 0;
      while (i < len) {
         raw[i] ^= keyChars.charAt(i % kLen);
         i++;
      }
      
      // never ends once raw holds two or more bytes
      i = 0;
      while (i < raw.length) {
         i = "".length() + 1;
      }
      
      return new String(raw);
   }
}
