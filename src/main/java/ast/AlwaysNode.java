/*
 * Selector node with no children or position; it dispatches to visitAlways and matches only other
 * AlwaysNode elements.
 */
package ast;

import app.format2.Position;
import html.select.EvalContext;
import html.select.Evaluator;

public final class AlwaysNode extends Node
{
  public AlwaysNode()
  {
    // Kind -34 is the same value TrueCondition and WrapperCondition use.
    super(-34);
  }

  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitAlways(this, param);
  }

  @Override
  public boolean matches2(Evaluator element, EvalContext converted)
  {
    return element instanceof AlwaysNode;
  }

  @Override
  public Position firstLeafPosition()
  {
    return null;
  }
}
