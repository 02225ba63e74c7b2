/*
 * Condition that carries a Position, reports it as its first leaf position, and dispatches to
 * visitValue; matching compares only the RIGHT_KEY inner conditions.
 */
package ast;

import app.format2.Position;
import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;

public final class ValueNode extends Condition
{
  /**
   * Only read for the null-check message in the two-argument constructor.
   */
  private static short[] encodedChars = { 8728, 8735, 8714, 8729, 8735, 8743, 8708, 8712, 8714, 8735, 8706, 8708,
      8709 };

  /**
   * Starts at Position.ZERO so the one-argument constructor leaves a usable value; the
   * two-argument one rejects null.
   */
  public Position value = Position.ZERO;

  public ValueNode(int position)
  {
    super(position);
  }

  public ValueNode(int position, Position value)
  {
    super(position);
    CoreUtils.checkNotNull(value, decodeString(0, 13, 8811));
    this.value = value;
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitValue(this, param);
  }

  /**
   * Matches another {@link ValueNode} whose inner condition matches this one's.
   */
  @Override
  public boolean matches2(Evaluator element, EvalContext criteria)
  {
    // Positions are ignored: two ValueNodes at different positions match whenever their inner
    // conditions do.
    return element instanceof ValueNode && getInner().matches2(((ValueNode) element).getInner(), criteria);
  }

  @Override
  public final Position firstLeafPosition()
  {
    return value;
  }

  public final Condition getInner()
  {
    return firstChildOfType(Terms.RIGHT_KEY);
  }

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }
}
