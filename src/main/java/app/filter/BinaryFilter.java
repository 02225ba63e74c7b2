/*
 * A two-operand filter token that pairs check operands with an expression base, and folds that
 * base into token equality and dependency collection on top of the Token behaviour.
 */
package app.filter;

import app.format.FlagText;
import app.format.ListText;

import java.util.Collection;

import app.checks.Checks;
import app.checks.StandardChecks;
import app.checks.NodeOrder;

import app.expr.Expression;

import app.router.Token;

import app.model6.NodeKind;

public final class BinaryFilter extends Token {
   private static short[] encodedChars = new short[]{21006, 21012, 21088, 21105, 21094, 21114, 21109, 21094, 21101, 24507, 24486, 24507};
   public Expression base;

   // Decodes an XOR-masked slice of encodedChars.
   private static String decode(int from, int to, int key) {
      char[] data = new char[to - from];

      for (int idx = 0; idx < to - from; idx++) {
         data[idx] = (char)(encodedChars[from + idx] ^ key);
      }

      return new String(data);
   }

   @Override
   public String toString() {
      // Renders the flags, then the name and the joined operands, with fixed separators taken from
      // encodedChars.
      return FlagText.describe(flags) + decode(0, 9, 21044) + name + decode(9, 12, 24475) + ListText.join(operands);
   }

   public BinaryFilter(Expression left, NodeOrder order, Checks op, Checks right) {
      super(NodeKind.BINARY_FILTER, 2);
      this.setOrder(order);
      // This operand pair is stored swapped, with the expression transformed to match.
      if (op.equals(StandardChecks.PRIMARY) && right.equals(StandardChecks.SECONDARY)) {
         // Only the PRIMARY-then-SECONDARY order is reordered; every other pair, including
         // SECONDARY-then-PRIMARY, is stored as given.
         this.base = Expression.inverse(left);
         this.addOperand(right);
         this.addOperand(op);
      } else {
         this.base = left;
         this.addOperand(op);
         this.addOperand(right);
      }
   }

   @Override
   public void collectDependencies(Collection<NodeOrder> deps) {
      super.collectDependencies(deps);
      // The base's dependencies are added after whatever super collects.
      deps.addAll(this.base.dependencies());
   }

   @Override
   public boolean sameAs(Token other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BinaryFilter) || !super.sameAs(other)) {
         return false;
      } else {
         BinaryFilter that = (BinaryFilter)other;
         // Operands are compared by super.sameAs; the base must also be equal, so the same checks
         // over different bases are not the same token.
         return this.base.equals(that.base);
      }
   }
}
