/*
 * Lists the declaration modifiers as constants whose declaration order is their ordinal order.
 * toString turns each constant into its keyword.
 */
package app.crypto2;

/**
 * The modifiers of a Java declaration in source order (the order the modifier writer sorts by);
 * toString gives the keyword.
 */
public enum Modifier2 {
  PUBLIC,
  PROTECTED,
  PRIVATE,
  ABSTRACT,
  DEFAULT,
  STATIC,
  SEALED,
  NON_SEALED,
  FINAL,
  TRANSIENT,
  VOLATILE,
  SYNCHRONIZED,
  NATIVE,
  STRICTFP;

  @Override
  public String toString() {
    // NON_SEALED becomes "non-sealed"; the rest are lowercased under Locale.ROOT, so "STRICTFP"
    // gives "strictfp" on any device locale.
    return this == NON_SEALED ? "non-sealed" : name().toLowerCase(java.util.Locale.ROOT);
  }
}
