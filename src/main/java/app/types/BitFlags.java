/*
 * Converts between raw class-file access words and the forms the rest of the model uses. These
 * forms are the long flag word with internal bits added, a per-kind EnumSet of Flag, source
 * modifiers in writing order, and a readable listing. The kind numbers pick which reading a shared
 * bit gets, both in toLong and through each Flag's kinds set.
 */
package app.types;

import app.crypto2.Modifier2;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Access and property flags of classes, fields, methods and parameters: the class-file bits
 * (ACC_*) kept as read, plus internal bits above them. Kinds: 1 class, 2 inner class, 3 field,
 * 4 method, 5 parameter.
 */
public final class BitFlags {

   /**
    * Kind numbers double as bit positions in Flag.kinds, so each must stay below 32; 0 is no kind,
    * and no flag applies to it.
    */
   public static final int CLASS = 1;
   public static final int INNER_CLASS = 2;
   public static final int FIELD = 3;
   public static final int METHOD = 4;
   public static final int PARAMETER = 5;

   /** The internal bits that stand for the class-file bits whose meaning depends on the kind. */
   public static final long BRIDGE = 1L << 31;
   /**
    * BRIDGE sits at bit 31 and VARARGS at bit 34, both above the low 16 bits that flagBits keeps,
    * so they never reach the class-file access word.
    */
   public static final long VARARGS = 1L << 34;

   private BitFlags() {
   }

   /** One flag, with the keyword it is written as and the kinds it applies to. */
   public enum Flag {
      /**
       * Several masks repeat (0x20, 0x40, 0x80). The kinds lists keep them apart, so toEnumSet
       * with METHOD reads 0x40 as BRIDGE and with FIELD reads it as VOLATILE.
       */
      PUBLIC(0x1, "public", CLASS, INNER_CLASS, FIELD, METHOD),
      PRIVATE(0x2, "private", INNER_CLASS, FIELD, METHOD),
      PROTECTED(0x4, "protected", INNER_CLASS, FIELD, METHOD),
      STATIC(0x8, "static", INNER_CLASS, FIELD, METHOD),
      FINAL(0x10, "final", CLASS, INNER_CLASS, FIELD, METHOD, PARAMETER),
      SUPER(0x20, "super", CLASS),
      SYNCHRONIZED(0x20, "synchronized", METHOD),
      VOLATILE(0x40, "volatile", FIELD),
      BRIDGE(0x40, "bridge", METHOD),
      TRANSIENT(0x80, "transient", FIELD),
      VARARGS(0x80, "varargs", METHOD),
      NATIVE(0x100, "native", METHOD),
      INTERFACE(0x200, "interface", CLASS, INNER_CLASS),
      ABSTRACT(0x400, "abstract", CLASS, INNER_CLASS, METHOD),
      STRICTFP(0x800, "strictfp", METHOD),
      SYNTHETIC(0x1000, "synthetic", CLASS, INNER_CLASS, FIELD, METHOD, PARAMETER),
      ANNOTATION(0x2000, "annotation", CLASS, INNER_CLASS),
      ENUM(0x4000, "enum", CLASS, INNER_CLASS, FIELD),
      MANDATED(0x8000, "mandated", PARAMETER);

      public final long mask;
      public final String label;
      private final int kinds;

      /**
       * Bit k of kinds is set for each listed kind k: FINAL, listed for kinds 1 to 5, gets
       * 0b111110.
       */
      Flag(long mask, String label, int... kinds) {
         this.mask = mask;
         this.label = label;
         int bits = 0;
         for (int kind : kinds) {
            bits |= 1 << kind;
         }
         this.kinds = bits;
      }

      /**
       * A kind outside 0 to 31 wraps in the int shift, so only the five kind constants give
       * meaningful answers.
       */
      public boolean appliesTo(int kind) {
         return (this.kinds & (1 << kind)) != 0;
      }
   }

   /** Whether any of the mask's bits is set. */
   public static boolean hasFlag(long flags, long mask) {
      // With a mask of several bits this is true when any one is set; testing for all of them
      // needs (flags & mask) == mask.
      return (flags & mask) != 0;
   }

   /**
    * The int counterpart of hasFlag, with the same any-bit rule.
    */
   public static boolean isEnabled(int value, int mask) {
      return (value & mask) != 0;
   }

   /** The class-file access bits of the flags. */
   public static int flagBits(long flags) {
      // Drops the internal bits: toLong(0x41, METHOD) is 0x41 | 1L << 31, and flagBits of that
      // gives 0x41 again.
      return (int) (flags & 0xFFFF);
   }

   /** Adds the internal bits that stand for the kind-dependent class-file bits. */
   public static long toLong(long flags, int kind) {
      // Only METHOD adds bits; every other kind returns flags unchanged. The original 0x40 and
      // 0x80 stay set beside BRIDGE and VARARGS.
      long result = flags;
      if (kind == METHOD) {
         if (hasFlag(flags, 0x40)) {
            result |= BRIDGE;
         }
         if (hasFlag(flags, 0x80)) {
            result |= VARARGS;
         }
      }
      return result;
   }

   /** The flags set in flags that apply to the kind. */
   public static EnumSet<Flag> toEnumSet(long flags, int kind) {
      EnumSet<Flag> set = EnumSet.noneOf(Flag.class);
      // Sets come out in declaration order, and a flag whose kinds exclude kind is left out even
      // when its bit is set.
      for (Flag flag : Flag.values()) {
         if (flag.appliesTo(kind) && hasFlag(flags, flag.mask)) {
            set.add(flag);
         }
      }
      return set;
   }

   /** The source modifiers that the access bits give, in the order they are written. */
   public static List<Modifier2> modifiersOf(long flags) {
      // No kind is taken, so a shared bit gets one fixed reading: 0x20 always gives SYNCHRONIZED.
      // The 0x40 and 0x80 bits and the higher flag bits give no modifier at all.
      List<Modifier2> modifiers = new ArrayList<>();
      if (hasFlag(flags, 0x1)) {
         modifiers.add(Modifier2.PUBLIC);
      }
      if (hasFlag(flags, 0x4)) {
         modifiers.add(Modifier2.PROTECTED);
      }
      if (hasFlag(flags, 0x2)) {
         modifiers.add(Modifier2.PRIVATE);
      }
      if (hasFlag(flags, 0x400)) {
         modifiers.add(Modifier2.ABSTRACT);
      }
      if (hasFlag(flags, 0x8)) {
         modifiers.add(Modifier2.STATIC);
      }
      if (hasFlag(flags, 0x10)) {
         modifiers.add(Modifier2.FINAL);
      }
      if (hasFlag(flags, 0x20)) {
         modifiers.add(Modifier2.SYNCHRONIZED);
      }
      if (hasFlag(flags, 0x100)) {
         modifiers.add(Modifier2.NATIVE);
      }
      if (hasFlag(flags, 0x800)) {
         modifiers.add(Modifier2.STRICTFP);
      }
      return modifiers;
   }

   /** The names of the flags set, for listings: "PUBLIC, STATIC". */
   public static String asString(long flags) {
      StringBuilder sb = new StringBuilder();
      for (Flag flag : Flag.values()) {
         // Leaving out the method readings of the shared masks names each of 0x20, 0x40 and 0x80
         // once, as SUPER, VOLATILE and TRANSIENT. For example, 0x29 gives "PUBLIC, STATIC,
         // SUPER". Internal bits above 0xFFFF match no Flag and are never named.
         if (flag != Flag.SYNCHRONIZED && flag != Flag.BRIDGE && flag != Flag.VARARGS && hasFlag(flags, flag.mask)) {
            if (sb.length() > 0) {
               sb.append(", ");
            }
            sb.append(flag.name());
         }
      }
      return sb.toString();
   }
}
