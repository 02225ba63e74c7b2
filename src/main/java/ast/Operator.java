/*
 * Holds the binary operators with their source tokens; toString returns the token, so printing an
 * operator writes it as it appears in code.
 */
package ast;

/**
 * The operator of a binary expression (MapNode.scope). The order matters: the precedence table,
 * the negation of comparisons and the operation kinds of OperationNode go by ordinal. ANY matches
 * every operator in patterns.
 */
public enum Operator {
   /**
    * ANY is ordinal 0, ahead of every real operator.
    */
   ANY("any"),
   BITWISE_AND("&"),
   BITWISE_OR("|"),
   EXCLUSIVE_OR("^"),
   LOGICAL_AND("&&"),
   LOGICAL_OR("||"),
   GREATER_THAN(">"),
   GREATER_THAN_OR_EQUAL(">="),
   LESS_THAN("<"),
   LESS_THAN_OR_EQUAL("<="),
   EQUAL("=="),
   NOT_EQUAL("!="),
   ADD("+"),
   SUBTRACT("-"),
   MULTIPLY("*"),
   DIVIDE("/"),
   MODULUS("%"),
   SHIFT_LEFT("<<"),
   SHIFT_RIGHT(">>"),
   UNSIGNED_SHIFT_RIGHT(">>>");

   /**
    * This is the source text; for example, UNSIGNED_SHIFT_RIGHT gives ">>>".
    */
   public final String token;

   Operator(String token) {
      this.token = token;
   }

   @Override
   public String toString() {
      return this.token;
   }
}
