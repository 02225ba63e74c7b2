/*
 * Decodes a field's access word into an EnumSet by testing each constant's mask in declaration
 * order. It also renders each flag as source text, with the synthetic and enum-constant flags
 * written as block comments so they can sit among real keywords.
 */
package app.layout;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The access flags of a field, from the class-file bits. TAGGED is the synthetic flag (also set by
 * a Synthetic attribute) and IMPLICIT the enum-constant flag; toString gives the keyword.
 */
public enum Modifier {
  PUBLIC(0x1), PRIVATE(0x2), PROTECTED(0x4), STATIC(0x8), FINAL(0x10), VOLATILE(0x40), TRANSIENT(0x80),
  TAGGED(0x1000), IMPLICIT(0x4000);

  public final int mask;

  Modifier(int mask) {
    this.mask = mask;
  }

  /** The flags whose bits are set; a mutable set. */
  public static Set<Modifier> fromFlags(int access) {
    EnumSet<Modifier> set = EnumSet.noneOf(Modifier.class);
    for (Modifier m : values()) {
      // A flag is kept when its bit is set; for example, 0x19 gives PUBLIC, STATIC and FINAL.
      if ((access & m.mask) != 0) {
        set.add(m);
      }
    }
    return set;
  }

  @Override
  public String toString() {
    switch (this) {
      case TAGGED: return "/* synthetic */";
      case IMPLICIT: return "/* enum */";
      default: return name().toLowerCase(Locale.ROOT);
    }
  }
}
