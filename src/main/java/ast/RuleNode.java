/*
 * Clause that matches only PairNode elements, requiring in order: the pair is not top level, keys
 * satisfy valuesMatch, clause shapes agree, sources match, and the MARK_KEY child lists have the
 * same shape.
 */
package ast;

import java.util.Objects;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class RuleNode extends Clause
{
  @Override
  public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
  {
    return visitor.visitRule(this, param);
  }

  @Override
  public boolean matches2(Evaluator element, EvalContext imports)
  {
    if (element instanceof PairNode) {
      // Any other element, another RuleNode included, returns false.
      Clause that = (PairNode) element;
      return !(Objects.requireNonNull(that).isTopLevel())
          && BaseEvaluator.valuesMatch(getKey(), that.getKey())
          && sameShape(that, imports) && getSource().matches2(that.getSource(), imports)
          && getChildren().sameShape(new TypedChildren<Clause>(that, Terms.MARK_KEY), imports);
    }
    return false;
  }

  public final TypedChildren<Clause> getChildren()
  {
    return new TypedChildren<>(this, Terms.MARK_KEY);
  }
}
