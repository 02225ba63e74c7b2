/*
 * Node2 leaf with kind code 8, no leaf position and no default text; it dispatches to visitTrue
 * and never matches anything but a TrueNode.
 */
package ast;

import java.util.Objects;

import app.collect.Strings;
import app.format2.Position;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class TrueNode extends Node2
{
  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitTrue(this, param);
  }

  @Override
  public int nodeKind()
  {
    return 8;
  }

  @Override
  public final Position firstLeafPosition()
  {
    // Both this and toDefaultString return null, so callers must expect nothing for this node.
    return null;
  }

  @Override
  public final String toDefaultString()
  {
    return null;
  }

  @Override
  public TokenType<? extends TrueNode> getTokenType()
  {
    // Unchecked cast relying on each TrueNode being registered under a TrueNode token type.
    return (TokenType<? extends TrueNode>) super.getTokenType();
  }

  @Override
  public boolean matches2(Evaluator element, EvalContext str)
  {
    if (element instanceof TrueNode) {
      Objects.requireNonNull((TrueNode) element);
      if (Strings.equals(null, null)) {
        return true;
      }
    }
    return false;
  }
}
