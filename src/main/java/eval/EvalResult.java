/*
 * Pairs an evaluated node with its type. getValue returns null here, so only subclasses that
 * override it report a known value.
 */
package eval;

import app.types.TypeNode;

/**
 * The result of evaluating an expression node: its type, and for the ConstantValue subclass a
 * value known at decompile time. A plain result knows no value.
 */
public class EvalResult {

   public final TypeNode type;

   public EvalResult(TypeNode type) {
      this.type = type;
   }

   public Object getValue() {
      return null;
   }

   @Override
   public String toString() {
      // String.valueOf prints null for a missing type instead of throwing.
      return String.valueOf(this.type);
   }
}
