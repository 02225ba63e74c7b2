package app.text;

/**
 * The string concatenation that the compiler emits for text, a number and text.
 */
public final class StringConcat {

   private StringConcat() {
   }

   public static String concat(String first, int number) {
      return first + number;
   }

   public static String concat(String first, int number, String last) {
      return first + number + last;
   }
}
