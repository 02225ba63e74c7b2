/*
 * Holds the condition of a conditional jump as a node rendered as if (condition). ofJump builds
 * that condition from the jump opcode and its operands as a Lookup compare, a bare or negated
 * boolean, or a null check, and negate wraps the current condition in a ! Lookup in place.
 * createBuilder pins the condition to boolean from both sides.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Node of level 7: the condition that ends a block with a conditional jump. It renders as
 * "if (condition)"; the statement that holds it writes the branches.
 */
public class LiteralNode extends BaseNode {
   /** The compare op of each if opcode 153..166 (ifeq..if_acmpne), against zero or null when single. */
   private static final int[] OPS = {42, 43, 44, 45, 46, 47, 42, 43, 44, 45, 46, 47, 42, 43};

   public BaseNode condition;

   public LiteralNode(BaseNode condition, Set<Integer> ids) {
      super(7);
      this.condition = condition;
      this.addIds(ids);
   }

   /**
    * The condition of a jump opcode: 153..158 compare one int with zero, 159..166 compare two
    * operands, 198/199 test one reference for null.
    */
   public static LiteralNode ofJump(int opcode, List<BaseNode> operands, Set<Integer> ids) {
      BaseNode condition;
      if (opcode == 198 || opcode == 199) {
         // Opcode 198 gives operand == null, 199 gives operand != null, through Lookup ops 42 and
         // 43.
         condition = new Lookup(opcode == 198 ? 42 : 43, Arrays.asList(operands.get(0), new ConstantNode(TypeDescriptor.NULL, null, null)), null);
      } else if (opcode <= 158) {
         BaseNode operand = operands.get(0);
         TypeDescriptor type = operand.getDefaultType();
         if (type.sort == 7 && type.dimensions == 0 && opcode <= 154) {
            // a boolean tested against zero is the value itself, or its negation
            return new LiteralNode(opcode == 154 ? operand : new Lookup(12, operand, null), ids);
         }
         // The zero comes from the operand's type, e.g. opcode 155 on an int gives OPS[2] = 44, so
         // the condition reads operand < 0.
         condition = new Lookup(OPS[opcode - 153], Arrays.asList(operand, ConstantNode.zeroOf(type)), null);
      } else {
         // Two-operand jumps index from 6 on: opcode 159 maps to OPS[6] = 42 and 165 to OPS[12] =
         // 42, both testing operand 0 == operand 1.
         condition = new Lookup(OPS[opcode - 153], Arrays.asList(operands.get(0), operands.get(1)), null);
      }
      return new LiteralNode(condition, ids);
   }

   /** Turns the condition into its opposite. */
   public LiteralNode negate() {
      // Negating twice nests two ! nodes rather than removing one.
      this.condition = new Lookup(12, this.condition, null);
      return this;
   }

   @Override
   public BaseNode copy() {
      return new LiteralNode(this.condition.copy(), this.ids);
   }

   @Override
   public List<BaseNode> getChildren() {
      List<BaseNode> children = new ArrayList<>();
      children.add(this.condition);
      return children;
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      if (this.condition == oldChild) {
         this.condition = newChild;
      }
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      // With boolean as both lower and upper bound, the condition is held to exactly boolean.
      constraints.addLower(this.condition, TypeDescriptor.BOOLEAN);
      constraints.addUpper(this.condition, TypeDescriptor.BOOLEAN);
      return constraints;
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      indexMap.addKeys(this.ids);
      // The condition's priority is never checked, since the if brackets always enclose it.
      return this.condition.render(indent, indexMap).wrap("if (", ")");
   }

   @Override
   public boolean equals(Object other) {
      return other == this || other instanceof LiteralNode && Objects.equals(this.condition, ((LiteralNode)other).condition);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(this.condition);
   }
}
