/*
 * Finds the local variable slot an instruction uses: first from a slot the opcode implies, then
 * from a TypedNode operand.
 */
package app.codec2;

import analysis.frame.Instruction;
import analysis.frame.VarIndexes;
import app.types.TypedNode;

/**
 * The local variable slot that a load, store or increment instruction reads or writes: implied
 * by the opcode (ILOAD_0 and the like) or given by its variable operand; -1 for any other
 * instruction.
 */
public final class CodecIds {

   private CodecIds() {
   }

   public static int varIndexOf(Instruction instruction) {
      int implied = VarIndexes.getVarIndex(instruction.opcode);
      // A negative result means the opcode implies no slot, so the operand is checked next.
      if (implied >= 0) {
         return implied;
      }
      // When the operand is an array, only its first element is checked for the variable; an empty
      // array would throw ArrayIndexOutOfBoundsException.
      Object operand = instruction.operand instanceof Object[] ? ((Object[]) instruction.operand)[0] : instruction.operand;
      if (operand instanceof TypedNode) {
         return ((TypedNode) operand).getIndex();
      }
      // Anything else, including a null operand, gives -1.
      return -1;
   }
}
