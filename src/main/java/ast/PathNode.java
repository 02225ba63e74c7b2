/*
 * Selector step joining a name (HEAD_KEY) to the next node (PREDICATE_KEY), so chained PathNodes
 * form a path matched step by step: names through BaseEvaluator.valuesMatch, then the next nodes
 * recursively.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class PathNode extends Node
{
  public PathNode(String key, Node next)
  {
    // next must be non-null; a chain of PathNodes thereby carries the kind of its innermost
    // non-PathNode.
    super(next.kind);
    setChildOfType(Terms.HEAD_KEY, NameExpr.of(key));
    setChildOfType(Terms.PREDICATE_KEY, next);
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitPath(this, param);
  }

  /**
   * Matches another {@link PathNode} with an equal name and a matching next node.
   */
  @Override
  public boolean matches2(Evaluator e, EvalContext name)
  {
    if (e instanceof PathNode) {
      PathNode that = (PathNode) e;
      return BaseEvaluator.valuesMatch(getName(), that.getName()) && getNext().matches2(that.getNext(), name);
    }
    return false;
  }

  public final String getName()
  {
    return firstChildOfType(Terms.HEAD_KEY).text;
  }

  public final Node getNext()
  {
    return firstChildOfType(Terms.PREDICATE_KEY);
  }
}
