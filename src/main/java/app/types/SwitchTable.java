package app.types;

import analysis.frame.Instruction;

/**
 * The operand of a switch instruction: the default target and the case targets. A table switch
 * covers the keys low to high in order; a lookup switch lists its keys.
 */
public final class SwitchTable {

   public Instruction defaultTarget;
   public Instruction[] targets;
   public int low;
   public int high;
   public int[] keys;

   /** The key of the case at the given position. */
   public int keyAt(int position) {
      return this.keys != null ? this.keys[position] : this.low + position;
   }
}
