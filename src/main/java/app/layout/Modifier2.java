/*
 * Decodes a class or inner-class access word into a set of flags and turns each flag into the text
 * written in a class header. The alias fields are the same enum instances as their targets, so a
 * set that holds PUBLIC also holds INTERNAL. decode and of always give equal sets.
 */
package app.layout;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The access flags of a class (and of an inner-class entry), from the class-file bits. The engine
 * reads some of them under other names: INTERNAL, JOINED and HIDDEN are public, protected and
 * private; KEY is static, PLAIN interface, TERMINAL annotation, UNIQUE enum, VERBOSE module,
 * STRIP_DELTA strictfp and ROOT synthetic. toString gives the keyword.
 */
public enum Modifier2 {
  PUBLIC(0x1), PRIVATE(0x2), PROTECTED(0x4), STATIC(0x8), FINAL(0x10), SUPER(0x20), INTERFACE(0x200),
  ABSTRACT(0x400), STRICTFP(0x800), SYNTHETIC(0x1000), ANNOTATION(0x2000), ENUM(0x4000), MODULE(0x8000);

  /**
   * The aliases are static fields, not extra constants, so values() and decode never yield them
   * separately, and == with the target is true.
   */
  public static final Modifier2 INTERNAL = PUBLIC;
  public static final Modifier2 JOINED = PROTECTED;
  public static final Modifier2 HIDDEN = PRIVATE;
  public static final Modifier2 KEY = STATIC;
  public static final Modifier2 PLAIN = INTERFACE;
  public static final Modifier2 TERMINAL = ANNOTATION;
  public static final Modifier2 UNIQUE = ENUM;
  public static final Modifier2 VERBOSE = MODULE;
  public static final Modifier2 STRIP_DELTA = STRICTFP;
  public static final Modifier2 ROOT = SYNTHETIC;

  public final int mask;

  Modifier2(int mask) {
    this.mask = mask;
  }

  /** The flags whose bits are set; a mutable set. */
  public static Set<Modifier2> decode(int access) {
    EnumSet<Modifier2> set = EnumSet.noneOf(Modifier2.class);
    for (Modifier2 m : values()) {
      // For example, 0x4011 gives PUBLIC, FINAL and ENUM; every constant is tested, SUPER
      // included.
      if ((access & m.mask) != 0) {
        set.add(m);
      }
    }
    return set;
  }

  /** The flags of an inner-class entry: the same bits as a class's. */
  public static Set<Modifier2> of(int access) {
    return decode(access);
  }

  @Override
  public String toString() {
    switch (this) {
      // SUPER and MODULE have no keyword and give the empty string, so printing them adds no
      // visible text.
      case SUPER: case MODULE: return "";
      case SYNTHETIC: return "/* synthetic */";
      case ANNOTATION: return "@interface";
      default: return name().toLowerCase(Locale.ROOT);
    }
  }
}
