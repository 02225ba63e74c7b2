/*
 * Leaf selector node holding a name as a HEAD_KEY NameExpr set in the constructor; it dispatches
 * to visitNamed and matches NamedNodes whose names satisfy BaseEvaluator.valuesMatch.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class NamedNode extends Node
{
  public NamedNode(int position, String s)
  {
    super(position);
    setChildOfType(Terms.HEAD_KEY, NameExpr.of(s));
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitNamed(this, param);
  }

  /**
   * Matches another {@link NamedNode} with an equal name.
   */
  @Override
  public boolean matches2(Evaluator element, EvalContext whereNot)
  {
    // Unlike the binary nodes, no top-level check is made here.
    return element instanceof NamedNode && BaseEvaluator.valuesMatch(getName(), ((NamedNode) element).getName());
  }

  public final String getName()
  {
    return firstChildOfType(Terms.HEAD_KEY).text;
  }
}
