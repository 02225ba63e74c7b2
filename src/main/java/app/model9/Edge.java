/*
 * A mutable record of five public ints. Only second and third feed equals and hashCode, so two
 * Edges that differ just in first, fourth or fifth act as one key in hash-based collections.
 * toString interleaves all five values with text pieces rebuilt from the XOR table.
 */
package app.model9;

import androidx.activity.result.a_2;
import text.Formatter;

public class Edge {
   /**
    * Each stretch of this table, XORed with the key that toString passes for it, becomes one fixed
    * text piece.
    */
   private static short[] chars = new short[]{20038, 20074, 20065, 20064, 20032, 20093, 20070, 20064, 20085, 20081, 20076, 20074, 20075, 20094, 20076, 20075, 20065, 20064, 20093, 20024, 19810, 19822, 19773, 19770, 19759, 19772, 19770, 19742, 19757, 19827, 19217, 19229, 19288, 19283, 19289, 19309, 19294, 19200, 21026, 21038, 21094, 21103, 21088, 21098, 21090, 21099, 21116, 21086, 21101, 21043, 24311, 24315, 24248, 24250, 24239, 24248, 24243, 24207, 24226, 24235, 24254, 24294, 22930};
   public int first;
   public int second;
   public int third;
   public int fourth;
   public int fifth;

   public Edge(int first, int second, int third, int fourth, int fifth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
   }

   /**
    * Copies entries start (inclusive) to end (exclusive), XORing each with key and keeping the low
    * 16 bits as a char; start equal to end gives an empty string.
    */
   private static String decodeChars(int start, int end, int key) {
      char[] decoded = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         decoded[index] = (char)(chars[start + index] ^ key);
      }

      return new String(decoded);
   }

   // Equality and hash only consider second and third.
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && Edge.class == other.getClass()) {
         Edge edge = (Edge)other;
         if (this.second != edge.second) {
            return false;
         } else {
            return this.third == edge.third;
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Built from the same two fields as equals so equal edges hash alike; for example second 1
      // and third 2 give 31 + 2 + 969815374 = 969815407, and larger values wrap on int overflow.
      return 31 * this.second + this.third + 969815374;
   }

   @Override
   public String toString() {
      // The last value, fifth, and the closing piece go to Formatter.appendAndBuild together with
      // the builder.
      return Formatter.appendAndBuild(a_2.a(decodeChars(0, 20, 19973)).append(this.first).append(decodeChars(20, 30, 19790)).append(this.second).append(decodeChars(30, 38, 19261)).append(this.third).append(decodeChars(38, 50, 21006)).append(this.fourth).append(decodeChars(50, 62, 24283)), this.fifth, decodeChars(62, 63, 23023));
   }
}
