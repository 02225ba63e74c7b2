/*
 * Represents every operator node with one op code and an operand list whose slots mean different
 * things per op: a cast or instanceof carries the target type node as operand 1, and ?: holds
 * condition, then-value and else-value. Parallel tables drive it: OPERAND_TYPES gives conversion
 * results, BINARY and COMPARE give spaced symbols, and i gives each op's precedence.
 * getDefaultType derives the result type per op, createBuilder pins boolean operands, and render
 * prints each shape while the private operand helper decides brackets by comparing parent and
 * child precedence.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Node of level 6: an operator over its operands. op: 0-10 binary arithmetic and bitwise
 * (+ - * / & | ^ % << >> >>>), 11 ~, 12 !, 13 unary -, 14-28 primitive conversions, 29 cast,
 * 30 instanceof, 31 array length, 32-35 -- and ++ (post, pre), 36 ?:, 37-41 compares of long,
 * float and double, 42-47 == != < >= > <=, 48 &&, 49 ||, 50 string concatenation.
 */
public class Lookup extends BaseNode {
   /** The result types of the conversions 14..28. */
   public static final TypeDescriptor[] OPERAND_TYPES = {
      TypeDescriptor.LONG, TypeDescriptor.FLOAT, TypeDescriptor.DOUBLE, TypeDescriptor.INT, TypeDescriptor.FLOAT,
      TypeDescriptor.DOUBLE, TypeDescriptor.INT, TypeDescriptor.LONG, TypeDescriptor.DOUBLE, TypeDescriptor.INT,
      TypeDescriptor.LONG, TypeDescriptor.FLOAT, TypeDescriptor.BYTE, TypeDescriptor.CHAR, TypeDescriptor.SHORT
   };
   /**
    * Indexed by op for 0..10; COMPARE is indexed by op - 42, so ops 48 and 49 reach && and ||.
    */
   private static final String[] BINARY = {" + ", " - ", " * ", " / ", " & ", " | ", " ^ ", " % ", " << ", " >> ", " >>> "};
   private static final String[] COMPARE = {" == ", " != ", " < ", " >= ", " > ", " <= ", " && ", " || "};
   /** Java precedence of each op, higher binds looser; used to decide on parentheses. */
   public static final int[] i = {
      3, 3, 2, 2, 7, 9, 8, 2, 4, 4, 4, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 6, 0, 1, 1, 1, 1, 12, -1, -1, -1, -1, -1, 6, 6, 5, 5, 5, 5, 10, 11, 3
   };

   public int op;
   public List<BaseNode> operands;
   public TypeDescriptor implicitType;

   public Lookup(int op, List<BaseNode> operands, Set<Integer> ids) {
      super(6);
      this.op = op;
      // Operands go into a fresh mutable list so replaceChild can set slots even when a singleton
      // or fixed-size list was passed in.
      this.operands = new ArrayList<>(operands);
      this.addIds(ids);
   }

   public Lookup(int op, BaseNode operand, Set<Integer> ids) {
      this(op, Collections.singletonList(operand), ids);
   }

   @Override
   public BaseNode copy() {
      List<BaseNode> copies = new ArrayList<>();
      for (BaseNode operand : this.operands) {
         copies.add(operand.copy());
      }
      Lookup copy = new Lookup(this.op, copies, this.ids);
      // implicitType is carried over because getDefaultType prefers it for the binary arithmetic
      // ops.
      copy.implicitType = this.implicitType;
      return copy;
   }

   @Override
   public List<BaseNode> getChildren() {
      return new ArrayList<>(this.operands);
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      for (int i = 0; i < this.operands.size(); i++) {
         if (this.operands.get(i) == oldChild) {
            this.operands.set(i, newChild);
         }
      }
   }

   @Override
   public int getPriority() {
      // Read straight from table i, so op must lie in 0..50.
      return i[this.op];
   }

   @Override
   public TypeDescriptor getDefaultType() {
      int op = this.op;
      if (op >= 14 && op <= 28) {
         // e.g. op 14 gives OPERAND_TYPES[0], long, and op 28 gives short.
         return OPERAND_TYPES[op - 14];
      }
      switch (op) {
         case 12: case 30: case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49:
            return TypeDescriptor.BOOLEAN;
         case 29:
            // A cast takes its type from operand 1, the target node, not from the value being
            // cast.
            return this.operands.get(1).getDefaultType();
         case 31: case 37: case 38: case 39: case 40: case 41:
            return TypeDescriptor.INT;
         case 36:
            // ?: merges the types of its two branches, operands 1 and 2.
            return TypeDescriptor.merge(this.operands.get(1).getDefaultType(), this.operands.get(2).getDefaultType());
         case 50:
            return TypeDescriptor.OBJECT_TYPE_0;
         case 8: case 9: case 10: case 11: case 13: case 32: case 33: case 34: case 35:
            // Shifts, ~, unary minus and the increments keep operand 0's type.
            return this.operands.get(0).getDefaultType();
         default: {
            if (this.implicitType != null) {
               return this.implicitType;
            }
            TypeDescriptor left = this.operands.get(0).getDefaultType();
            TypeDescriptor right = this.operands.get(1).getDefaultType();
            // For the remaining ops a set implicitType wins; otherwise both operand types are
            // merged, falling back to the left type when merge returns null.
            TypeDescriptor merged = TypeDescriptor.merge(left, right);
            TypeDescriptor result = merged != null ? merged : left;
            // arithmetic on byte, short and char values gives an int (booleans stay booleans)
            if (result.dimensions == 0 && (result.sort == 0 || result.sort == 1 || result.sort == 6)) {
               // e.g. a merged short becomes int, while a merged long or double is returned
               // unchanged.
               return TypeDescriptor.INT;
            }
            return result;
         }
      }
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      // !, && and || bind every operand to exactly boolean; ?: binds only its condition, operand
      // 0.
      if (this.op == 12 || this.op == 48 || this.op == 49) {
         for (BaseNode operand : this.operands) {
            constraints.addLower(operand, TypeDescriptor.BOOLEAN);
            constraints.addUpper(operand, TypeDescriptor.BOOLEAN);
         }
      } else if (this.op == 36) {
         constraints.addLower(this.operands.get(0), TypeDescriptor.BOOLEAN);
         constraints.addUpper(this.operands.get(0), TypeDescriptor.BOOLEAN);
      }
      return constraints;
   }

   private WrappingTextBuilder operand(int index, int indent, IndexMap indexMap, boolean rightSide) {
      BaseNode operand = this.operands.get(index);
      WrappingTextBuilder text = operand.render(indent, indexMap);
      int own = this.getPriority();
      int inner = operand.getPriority();
      // Brackets go on a child that binds looser, or on an equal-priority child on the right when
      // the priority exceeds 1: a - (b - c) keeps them (3 against 3), a - b - c needs none on the
      // left, and a * b under + needs none (2 below 3).
      if (inner > own || rightSide && inner == own && own > 1) {
         text = text.wrap("(", ")");
      }
      return text;
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      indexMap.addKeys(this.ids);
      int op = this.op;
      WrappingTextBuilder out = new WrappingTextBuilder();
      if (op <= 10 || op >= 42 && op <= 50) {
         out.append(this.operand(0, indent, indexMap, false));
         // String concatenation prints as +, and its priority 3 matches arithmetic + so bracketing
         // behaves the same.
         out.buffer.append(op <= 10 ? BINARY[op] : op == 50 ? " + " : COMPARE[op - 42]);
         out.append(this.operand(1, indent, indexMap, true));
         return out;
      }
      if (op >= 14 && op <= 28) {
         // Conversions print as a cast to their result type, e.g. op 26 prints (byte) before the
         // operand.
         out.buffer.append('(').append(CodeGenUtils.formatType(OPERAND_TYPES[op - 14], true)).append(')');
         out.append(this.operand(0, indent, indexMap, false));
         return out;
      }
      switch (op) {
         case 11:
         case 12:
         case 13:
            out.buffer.append(op == 11 ? "~" : op == 12 ? "!" : "-");
            out.append(this.operand(0, indent, indexMap, false));
            return out;
         case 29:
            out.buffer.append('(').append(CodeGenUtils.formatType(this.operands.get(1).getDefaultType(), true)).append(')');
            out.append(this.operand(0, indent, indexMap, false));
            return out;
         case 30:
            out.append(this.operand(0, indent, indexMap, false));
            // The type after instanceof comes from operand 1, which is itself never rendered.
            out.buffer.append(" instanceof ").append(CodeGenUtils.formatType(this.operands.get(1).getDefaultType(), true));
            return out;
         case 31:
            out.append(this.operand(0, indent, indexMap, false));
            out.buffer.append(".length");
            return out;
         case 32:
         case 34:
            out.append(this.operand(0, indent, indexMap, false));
            // Ops 32 and 34 are postfix (x--, x++); 33 and 35 below are prefix.
            out.buffer.append(op == 32 ? "--" : "++");
            return out;
         case 33:
         case 35:
            out.buffer.append(op == 33 ? "--" : "++");
            out.append(this.operand(0, indent, indexMap, false));
            return out;
         case 36:
            out.append(this.operand(0, indent, indexMap, false));
            out.buffer.append(" ? ");
            out.append(this.operand(1, indent, indexMap, false));
            out.buffer.append(" : ");
            // The else branch is rendered as a right-side operand, so a nested ?: there (12
            // against 12) gets brackets.
            out.append(this.operand(2, indent, indexMap, true));
            return out;
         default:
            // compares of long, float and double stay calls to the matching compare method
            out.buffer.append(op == 37 ? "Long" : op <= 39 ? "Float" : "Double").append(".compare(");
            out.append(this.operands.get(0).render(indent, indexMap));
            out.buffer.append(", ");
            out.append(this.operands.get(1).render(indent, indexMap));
            out.buffer.append(')');
            return out;
      }
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof Lookup)) {
         return false;
      }
      Lookup that = (Lookup) other;
      // implicitType is not compared; hashCode combines op with the operand list.
      return this.op == that.op && Objects.equals(this.operands, that.operands);
   }

   @Override
   public int hashCode() {
      return this.op * 31 + this.operands.hashCode();
   }
}
