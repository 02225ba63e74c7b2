/*
 * Binary selector node with a Condition on the left (LEFT_KEY) and a Node on the right
 * (PREDICATE_KEY); matching compares these children recursively and dispatching goes to
 * visitConjunction.
 */
package ast;

import java.util.Objects;

import html.select.EvalContext;
import html.select.Evaluator;

public class ConjunctionNode extends Node
{
  /**
   * Must stay above CONJUNCTION_TYPE, because decodeString reads it while that static field
   * initializes.
   */
  private static short[] encodedChars = { 10752, 10762, 10781, 10768, 10779, 10753, 10780, 10781, 10778, 10761, 10774,
      10775 };

  public ConjunctionNode(int position)
  {
    super(position);
  }

  public final Condition getLeft()
  {
    return firstChildOfType(Terms.LEFT_KEY);
  }

  public final Node getRight()
  {
    return firstChildOfType(Terms.PREDICATE_KEY);
  }

  /**
   * Matches another non-empty {@link ConjunctionNode} whose left and right children match this node's.
   */
  @Override
  public boolean matches2(Evaluator element, EvalContext context)
  {
    if (element instanceof ConjunctionNode) {
      ConjunctionNode that = (ConjunctionNode) element;
      // A top-level element fails at once; otherwise left children, then right children, must
      // match, and the first mismatch stops the check.
      return !(Objects.requireNonNull(that).isTopLevel()) && getLeft().matches2(that.getLeft(), context)
          && getRight().matches2(that.getRight(), context);
    }
    return false;
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitConjunction(this, param);
  }

  public static final Token CONJUNCTION_TYPE = new Token(decodeString(0, 12, 10867), 1);

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }
}
