/*
 * A comparison node that keeps one Condition child under Terms.LEFT_KEY as its left side and the
 * TypedPairNode children picked out by OPERAND_TYPE as its right side. Its position is taken from
 * the left condition, matches2 compares two comparisons piece by piece, and accept sends visitors
 * to visitComparisonExpression.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Objects;

public class ComparisonExpression extends Node {
   private static short[] ENCODED = {3305, 3309, 3315, 3310, 3321, 3314, 464, 500, 490, 503, 480, 491, 464, 486, 480, 503,
           490, 492, 493};
   /**
    * Both constants are built from slices of ENCODED during class initialization, so ENCODED must
    * be declared above them to be filled in first.
    */
   public static final Token DEFAULT_KIND = new Token(decode(0, 6, 3226), 1);
   public static final TokenType<TypedPairNode> OPERAND_TYPE = new TokenType<>(decode(6, 19, 387), TypedPairNode.class, null);

   public ComparisonExpression(Condition left) {
      super(left.position);
      this.setChildOfType(Terms.LEFT_KEY, left);
   }

   public final Condition getLeft() {
      return this.firstChildOfType(Terms.LEFT_KEY);
   }

   public final TypedChildren<TypedPairNode> getRight() {
      // Each call returns a new typed view over this node's children, filtered by OPERAND_TYPE.
      return new TypedChildren(this, OPERAND_TYPE);
   }

   @Override
   public boolean matches2(Evaluator other, EvalContext context) {
      boolean matches = false;
      if (other instanceof ComparisonExpression) {
         ComparisonExpression comparison = (ComparisonExpression) other;
         Objects.requireNonNull(comparison);
         // A match needs a non-top-level ComparisonExpression whose left side matches recursively
         // and whose right operands have the same shape; a null or differently typed argument
         // fails the instanceof check and gives false.
         if (!comparison.isTopLevel() && this.getLeft().matches2(comparison.getLeft(), context) && this.getRight().sameShape(comparison.getRight(), context)) {
            matches = true;
         }
      }
      return matches;
   }

   // Decodes an XOR-masked string from the table.
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (ENCODED[start + index] ^ key);
      }
      return new String(chars);
   }

   @Override
   public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor, T t) {
      return selectorVisitor.visitComparisonExpression(this, t);
   }
}
