/*
 * Uses the same XOR and hex helpers as ByteStringCodec, here with their own table and constants.
 * observe attaches an observer to a LiveData only while HexDecoder.level() is negative. counter
 * starts at 21 when the class loads.
 */
package bytecode.annotation;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import app.material.checkbox.HexDecoder;

public class StringCodec {


     public static int counter;
     static {
          counter = 21;
     }

     private static short[] encodedChars = {32465, 32468, 32477};

     /**
      * The caller supplies the array and length; start plus length must stay within data, or the
      * read throws ArrayIndexOutOfBoundsException.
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


     public static String decodeString(String encrypted) {
          String map = "";
          String key = "";
          // Builds map from the hex digits 0 to e, without f, and builds key from one or two
          // random-derived digits for each n.
          for (int n = 0; n < 0xf; n++){
               map += Integer.toHexString(n);
               key += n ^ (int)(Math.random() * 10);
          }
          // spins forever: map always holds 15 characters here
          while (map.length() > 0) {
          }
          ByteArrayOutputStream baos = new ByteArrayOutputStream(encrypted.length() / 2);
          // Each pair of characters forms one byte, high nibble first, so "0c" gives 12; a
          // character missing from map contributes -1.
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
               // Cycles through the key by i % keylen and XORs with each digit's char code.
               result[i] ^= key.charAt(i % keylen);
          }
          return new String(result);
     }

     public static int computeKey(){
          // XORs the constant with the hash of the three encodedChars entries decoded with key
          // 30773.
          return 0x1aba2e ^ Reflect.hashCodeOf(decodeChars(0, 3, 30773));

     }
     /**
      * The parameters are untyped, so v must be a LiveData, i a LifecycleOwner and o an Observer,
      * or the casts throw ClassCastException; when the level is zero or more, nothing happens.
      */
     public static void observe(Object v,Object i,Object o) {
          int t = HexDecoder.level();
          if(t<0) {
               LiveData<Object> em = (LiveData<Object>) v;
               em.observe((LifecycleOwner) i,(Observer<? super Object>)o);
          }
     }





}
