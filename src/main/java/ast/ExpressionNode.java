/*
 * A leaf expression node placed at a Position. When its token type is a Token, that Token supplies
 * both its rendered text and its length, which toString adds to the start to report an end
 * position. EMPTY is one shared placeholder at Position.ZERO that visits to null and matches only
 * null or top-level evaluators.
 */
package ast;

import app.format2.Position;
import app.format3.RenderOptions;
import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class ExpressionNode extends Node2 {
   private static short[] ENCODED = {2496, 2503, 2514, 2497, 2503, 2559, 2524, 2512, 2514, 2503, 2522, 2524, 2525, 19826,
           19811, 19784, 19807, 19784, 19837, 19782, 19778, 19788, 19783, 19815, 19782, 19789, 19788, 19731, 19721,
           19834, 19805, 19784, 19803, 19805, 19813, 19782, 19786, 19784, 19805, 19776, 19782, 19783, 19732, 19724,
           19802, 19717, 19721, 19820, 19783, 19789, 19813, 19782, 19786, 19784, 19805, 19776, 19782, 19783, 19732,
           19724, 19802, 19717, 19721, 19835, 19782, 19781, 19788, 19732, 19724, 19802, 19828};
   public Position position;
   /**
    * EMPTY is built during class initialization and its constructor decodes the null-check message
    * eagerly, so ENCODED must stay declared above this field or the decode would read an unset
    * array.
    */
   public static final ExpressionNode EMPTY = new ExpressionNode.EmptyExpressionNode();

   /**
    * Returns the Token's length, and 0 for any other token type. For example, a Token of length 4
    * at position (3, 10) gives toString an end of (3, 14).
    */
   public int getOffset() {
      TokenType tokenType = super.getTokenType();
      if (tokenType instanceof Token) {
         return ((Token) tokenType).length;
      }
      return 0;
   }

   @Override
   public Position firstLeafPosition() {
      return position;
   }

   @Override
   public String toString() {
      Object[] args = new Object[3];
      Position position = this.position;
      args[0] = position;
      int first = position.first;
      int second = position.second;
      int end = getOffset() + second;
      args[1] = new Position(first, end);
      args[2] = super.getTokenType();
      return String.format(decode(13, 71, 19753), args);
   }

   @Override
   public TokenType<? extends ExpressionNode> getTokenType() {
      return (TokenType<? extends ExpressionNode>) super.getTokenType();
   }

   @Override
   public String toOutputString(RenderOptions options) {
      TokenType tokenType = super.getTokenType();
      if (tokenType instanceof Token) {
         return ((Token) tokenType).text;
      }
      // A non-Token type renders as null, so callers must handle a null result.
      return null;
   }

   public ExpressionNode(Position position) {
      CoreUtils.checkNotNull(position, decode(0, 13, 2483));
      this.position = (Position) position;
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
      return selectorVisitor.visitExpressionNode(this, t);
   }

   @Override
   public int nodeKind() {
      return 7;
   }

   @Override
   public boolean matches2(Evaluator other, EvalContext context) {
      // Matches any non-top-level ExpressionNode except an EnumLiteral; a null argument fails the
      // instanceof check.
      return other instanceof ExpressionNode && !other.isTopLevel() && !(other instanceof EnumLiteral);
   }

   public static final class EmptyExpressionNode extends ExpressionNode {
      @Override
      public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor, T t) {
         return null;
      }

      @Override
      public boolean matches2(Evaluator other, EvalContext context) {
         // The reverse of the parent's rule: the placeholder accepts only null or a top-level
         // evaluator.
         return other == null || other.isTopLevel();
      }

      @Override
      public final boolean isTopLevel() {
         return true;
      }

      public EmptyExpressionNode() {
         super(Position.ZERO);
      }
   }
}
