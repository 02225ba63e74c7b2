/*
 * Shifts a one-based kind down by one, with no range check: kind 1 gives case 0 and kind 3 gives
 * case 2.
 */
package enums;

/**
 * Maps a kind number that starts at 1 to the switch case that handles it, which starts at 0.
 */
public final class EnumOrdinals {

   private EnumOrdinals() {
   }

   public static int ordinal(int kind) {
      return kind - 1;
   }
}
