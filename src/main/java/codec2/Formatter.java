/*
 * Provides a static helper whose concat returns a new StringBuilder holding first, then second;
 * null pieces are appended as "null".
 */
package codec2;

/**
 * String-building outline: a builder that starts with two pieces, for callers to go on appending.
 */
public final class Formatter {
   private Formatter() {
   }

   public static StringBuilder concat(String first, String second) {
      StringBuilder builder = new StringBuilder();
      builder.append(first);
      builder.append(second);
      return builder;
   }
}
