/*
 * Builds strings from text and an int with Java's + concatenation, or starts a builder from two
 * texts.
 */
package app.text;

/**
 * The string concatenation that the compiler emits for text, a number and text.
 */
public final class StringConcat {

   private StringConcat() {
   }

   public static String concat(String first, int number) {
      // A null first becomes the text null; concat("n=", 5) gives "n=5".
      return first + number;
   }

   public static String concat(String first, int number, String last) {
      return first + number + last;
   }

   /** A builder holding first then second, for more parts to be appended. */
   public static StringBuilder builder(String first, String second) {
      return new StringBuilder(first).append(second);
   }
}
