/*
 * Holds Slot, an immutable pairing of a string with an IntPair that compares by value, so equal
 * slots match in hash-based sets and maps; the outer class cannot be instantiated.
 */
package app.rename;

import graph.IntPair;

import java.util.Objects;

/**
 * What ParamMapper records per constructor argument of a nested class: the key of the field the
 * argument is stored in and the variable the caller passes for it.
 */
public final class ParamRenamer {
   private ParamRenamer() {
   }

   public static final class Slot {
      public final String value;
      public final IntPair pair;

      public Slot(String value, IntPair pair) {
         this.value = value;
         this.pair = pair;
      }

      @Override
      public boolean equals(Object other) {
         if (other == this) {
            return true;
         }
         if (!(other instanceof Slot)) {
            return false;
         }
         Slot slot = (Slot)other;
         // Null fields are allowed: Objects.equals treats two nulls as equal, and hashCode hashes
         // the same two fields, so equal slots always share a hash.
         return Objects.equals(this.value, slot.value) && Objects.equals(this.pair, slot.pair);
      }

      @Override
      public int hashCode() {
         return Objects.hash(this.value, this.pair);
      }
   }
}
