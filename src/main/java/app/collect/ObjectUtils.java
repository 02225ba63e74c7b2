/*
 * Compares two references, either of which may be null.
 */
package app.collect;

/**
 * Equality that tolerates null values.
 */
public final class ObjectUtils {

   private ObjectUtils() {
   }

   public static boolean equals(Object first, Object second) {
      // The identity check makes two nulls equal; a null first argument with a non-null second
      // gives false.
      return first == second || first != null && first.equals(second);
   }
}
