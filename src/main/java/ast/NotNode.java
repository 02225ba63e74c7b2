/*
 * Negation node wrapping one Condition under LEFT_KEY; it dispatches to visitNot, matches
 * non-top-level NotNodes whose inner conditions match, and defines the NOT_TYPE token.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class NotNode extends Node
{
  /**
   * Must be declared before NOT_TYPE, since decodeString reads it during static initialization.
   */
  private static short[] encodedChars = { 6355, 6351, 6357, 6344, 6352 };

  public NotNode(Condition condition)
  {
    // condition must be non-null: its position becomes this node's before it is attached as the
    // child.
    super(condition.position);
    setChildOfType(Terms.LEFT_KEY, condition);
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitNot(this, param);
  }

  /**
   * Matches another {@link NotNode} that is not top level and whose inner condition matches this one's.
   */
  @Override
  public boolean matches2(Evaluator o, EvalContext str)
  {
    return o instanceof NotNode && !o.isTopLevel() && getInner().matches2(((NotNode) o).getInner(), str);
  }

  public final Condition getInner()
  {
    return firstChildOfType(Terms.LEFT_KEY);
  }

  public static final Token NOT_TYPE = new Token(decodeString(0, 5, 6311), 1);

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }
}
