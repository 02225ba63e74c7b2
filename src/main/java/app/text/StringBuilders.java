/*
 * Starts a StringBuilder that already holds one given character, ready for more appends.
 */
package app.text;

/**
 * String-building outline: a builder that starts with one character.
 */
public final class StringBuilders {
   private StringBuilders() {
   }

   public static StringBuilder of(char first) {
      StringBuilder builder = new StringBuilder();
      builder.append(first);
      return builder;
   }
}
