/*
 * Holds XOR helpers that rebuild strings from short arrays, a key taken from the hash of three
 * decoded chars, a check on Guard.level, and a hex decoder. The decoder XORs each byte with a
 * digit string that Math.random rebuilds on every call. counter is public and static and is set to
 * -83 when the class loads.
 */
package bytecode.annotation;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;
import app.util3.Marker;

import guard.Guard;

public class ByteStringCodec {


     public static int counter;
     static {
          counter = -83;
     }

     private static short[] encodedChars = {18885, 18886, 18881};

     /**
      * Unlike decodeChars, this takes the array from the caller and a length rather than an end
      * offset.
      */
     public static String decodeShorts(short[] data, int start, int length, int key) {
          char[] str = new char[length];
          for (int i= 0; i<length; i++) {
               str[i] = (char) (data[start + i] ^ key);
          }
          return new String(str);
     }

     private static String decodeChars(int start, int end, int key) {
          char[] str = new char[end-start];
          for (int i= 0; i<end-start; i++) {
               str[i] = (char) (encodedChars[start + i] ^ key);
          }
          return new String(str);
     }


     public static Marker either() {
          // Gives Marker.INSTANCE when Guard.level() is zero or negative and null otherwise, so
          // callers must handle null.
          return (Guard.level() <= 0 ? Marker.INSTANCE : null);
     }

     public static int computeKey(){
          // XORs the constant with Reflect.hashCodeOf of all three encodedChars entries after they
          // are decoded with the fixed key.
          return 0xffe53df6 ^ Reflect.hashCodeOf(decodeChars(0, 3, 20259));

     }

     public static String decodeString(String encrypted) {
          String map = "";
          String key = "";
          // map ends up as the hex digits 0 through e, fifteen characters with no f, so indexOf
          // gives -1 for f or any other character; key gains one digit per n, or two when n XOR
          // the random digit reaches 10 or more.
          for (int n = 0; n < 0xf; n++){
               map += Integer.toHexString(n);
               key += n ^ (int)(Math.random() * 10);
          }

          ByteArrayOutputStream baos = new ByteArrayOutputStream(encrypted.length() / 2);
          // Reads two characters per byte, high nibble first, so "1a" gives 26; an odd-length
          // input throws StringIndexOutOfBoundsException at charAt(i + 1).
          for (int i = 0; i < encrypted.length(); i += 2) {
               int b = map.indexOf(encrypted.charAt(i));
               b = b << 4;
               b |= map.indexOf(encrypted.charAt(i + 1));
               baos.write(b);
          }
          byte[] result = baos.toByteArray();
          int keylen = key.length();
          int len = result.length;

          for (int i = 0; i < len; i++) {
               // Key characters are XORed by their char codes, so '0' counts as 48, and they
               // repeat through i % keylen.
               result[i] ^= key.charAt(i % keylen);
          }




          // never ends once result holds two or more bytes
          for (int j = 0; j < result.length; j = "".length() + 1) {
          }
          return new String(result);
     }







}
