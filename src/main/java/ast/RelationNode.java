/*
 * Condition relating a list of ValueTerm children under ELEM_KEY to one Node2 child under
 * RELATION_NODE_TYPE. Matching needs both lists to have the same shape and the single children to
 * match, and visitors are sent to visitRelation.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class RelationNode extends Condition
{
  /**
   * Entries 0-1 name RELATION_TYPE and 2-5 RELATION_NODE_TYPE; declared first so it is filled
   * before those fields are built.
   */
  private static short[] encodedChars = { 11173, 11190, 4934, 4971, 4960, 4989 };

  public RelationNode(int position)
  {
    super(position);
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitRelation(this, param);
  }

  /**
   * Matches another {@link RelationNode} whose children match this node's.
   */
  @Override
  public boolean matches2(Evaluator composition, EvalContext conditionSign)
  {
    if (composition instanceof RelationNode) {
      RelationNode that = (RelationNode) composition;
      // The second check runs only if the lists compare equal in shape.
      return getFirst().sameShape(that.getFirst(), conditionSign)
          && getSecond().matches2(that.getSecond(), conditionSign);
    }
    return false;
  }

  public final Node2 getSecond()
  {
    return firstChildOfType(RELATION_NODE_TYPE);
  }

  public final TypedChildren<ValueTerm> getFirst()
  {
    return new TypedChildren<>(this, Terms.ELEM_KEY);
  }

  /**
   * Flags value 2, where the other selector tokens here use 1.
   */
  public static final Token RELATION_TYPE = new Token(decodeString(0, 2, 11144), 2);

  public static final TokenType<Node2> RELATION_NODE_TYPE = new TokenType<>(decodeString(2, 6, 4868),
                                                                            Node2.class, Node2.NULL_NODE);

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }
}
