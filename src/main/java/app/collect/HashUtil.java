/*
 * Gives null a hash of 0 and folds values into a running hash.
 */
package app.collect;

/**
 * Hash codes that tolerate null values, and the usual 31-based combination.
 */
public final class HashUtil {

   private HashUtil() {
   }

   public static int hash(Object value) {
      return value == null ? 0 : value.hashCode();
   }

   public static int combine(int hash, Object value) {
      // Example: combine(1, null) gives 31, and combine(0, x) gives the hash of x itself.
      return hash * 31 + hash(value);
   }
}
