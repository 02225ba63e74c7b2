/*
 * Decodes a method's access word into flags and gives each flag's source text. The constants with
 * mask 0 are never produced by fromFlags; they only enter a set when added to it directly. STATIC
 * and SYNTHETIC are the same instances as KEY and BETA.
 */
package app.layout;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The flags of a method: the class-file access bits (read by fromFlags), then the flags the
 * analysis adds. The letter names are the engine's own: KEY is the static bit, ALPHA the bridge
 * bit, BETA the synthetic bit, DELTA the strictfp bit, EPSILON marks a synthetic method whose body
 * the analysis found to be a plain pattern. STATIC and SYNTHETIC name the same flags as KEY and BETA.
 * toString gives the Java keyword ("" for the flags that have none).
 */
public enum StyleFlag {
  PUBLIC(0x1), PRIVATE(0x2), PROTECTED(0x4), KEY(0x8), FINAL(0x10), SYNCHRONIZED(0x20), ALPHA(0x40),
  VARARGS(0x80), NATIVE(0x100), ABSTRACT(0x400), DELTA(0x800), BETA(0x1000),
  EPSILON(0), CONSTRUCTOR(0), PRIMARY(0), SECONDARY(0), INLINE_CANDIDATE(0), SIMPLE_BODY(0);

  public static final StyleFlag STATIC = KEY;
  public static final StyleFlag SYNTHETIC = BETA;

  /**
   * The access bit this flag reads, or 0 for the flags that come only from the analysis.
   */
  public final int mask;

  StyleFlag(int mask) {
    this.mask = mask;
  }

  /** The flags whose bits are set in the access word; a mutable set. */
  public static Set<StyleFlag> fromFlags(int access) {
    EnumSet<StyleFlag> set = EnumSet.noneOf(StyleFlag.class);
    for (StyleFlag f : values()) {
      // Zero-mask flags never match here, so a freshly decoded set holds only class-file bits; for
      // example, 0x1009 yields PUBLIC, KEY and BETA.
      if (f.mask != 0 && (access & f.mask) != 0) {
        set.add(f);
      }
    }
    return set;
  }

  @Override
  public String toString() {
    switch (this) {
      case KEY: return "static";
      case DELTA: return "strictfp";
      case ALPHA: return "/* bridge */";
      case BETA: return "/* synthetic */";
      // VARARGS and the analysis-only flags have no keyword text of their own, so they give the
      // empty string.
      case VARARGS: case EPSILON: case CONSTRUCTOR: case PRIMARY: case SECONDARY: case INLINE_CANDIDATE: case SIMPLE_BODY:
        return "";
      default: return name().toLowerCase(Locale.ROOT);
    }
  }
}
