/*
 * A Result holding one name string. toString hands a prefix decoded from the table, the name and a
 * one-character suffix to x_2.a, starting from the builder that a_2.a returns.
 */
package app.model9;

import androidx.activity.result.a_2;
import androidx.appcompat.widget.x_2;

public class Label implements Result {
   private static short[] chars = new short[]{23175, 23218, 23218, 23220, 23215, 23204, 23219, 23218, 23203, 23189, 23215, 23201, 23208, 23207, 23218, 23219, 23220, 23203, 23229, 23221, 23215, 23201, 23208, 23207, 23218, 23219, 23220, 23203, 23291, 18029};
   public String name;

   public Label(String name) {
      this.name = name;
   }

   /**
    * XORs each table entry from start up to end with key and keeps the low 16 bits as a char.
    */
   private static String decodeChars(int start, int end, int key) {
      char[] decoded = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         decoded[index] = (char)(chars[start + index] ^ key);
      }

      return new String(decoded);
   }

   @Override
   public String toString() {
      return x_2.a(a_2.a(decodeChars(0, 29, 23238)), this.name, decodeChars(29, 30, 17936));
   }
}
