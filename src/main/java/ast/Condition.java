/*
 * Abstract base for condition nodes; each stores an int, passed in as kind, that the
 * NamedGroupNode and Call nodes it creates receive as their position. TrueCondition matches null
 * or any top-level evaluator and answers visitors with null, while WrapperCondition forwards
 * matching and traversal to a wrapped BaseEvaluator.
 */
package ast;

import app.location.TaggedNode;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public abstract class Condition extends Node2
{
  public static final Condition[] EMPTY_ARRAY = new Condition[0];

  public static final Condition TRUE_CONDITION = new TrueCondition();

  /**
   * Read by createNode, createChain and NotNode, which copy it into the nodes they build.
   */
  public int position;

  public Condition(int kind)
  {
    this.position = kind;
  }

  @Override
  public Condition clone()
  {
    return (Condition) super.clone();
  }

  public NamedGroupNode createNode(String kind)
  {
    return new NamedGroupNode(position, this, kind);
  }

  @Override
  public TokenType<? extends Condition> getTokenType()
  {
    return (TokenType<? extends Condition>) super.getTokenType();
  }

  /** The role this expression has in its parent (the same as getTokenType). */
  public final TokenType<? extends Condition> getKey()
  {
    return getTokenType();
  }

  @Override
  public int nodeKind()
  {
    return 6;
  }

  public Call createChain(String s, Condition... all)
  {
    // The null cast to Iterable selects the four-argument NamedGroupNode constructor; the Call
    // then wraps that group with the given argument conditions.
    NamedGroupNode node = new NamedGroupNode(position, this, s, (Iterable) null);
    return new Call(position, node, all);
  }

  /** Matches null or any top-level element. */
  public static final class TrueCondition extends Condition
  {
    @Override
    public boolean matches2(Evaluator e, EvalContext viewModel)
    {
      return e == null || e.isTopLevel();
    }

    @Override
    public final boolean isTopLevel()
    {
      return true;
    }

    public TrueCondition()
    {
      super(-34);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
    {
      // Returns null without calling the visitor, so no visit method ever receives a
      // TrueCondition.
      return null;
    }
  }

  /** Delegates matching and traversal to a wrapped evaluator. */
  public static final class WrapperCondition extends Condition
  {
    public final html.select.BaseEvaluator inner;

    public WrapperCondition(html.select.BaseEvaluator inner)
    {
      super(-34);
      this.inner = inner;
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param)
    {
      // Hands the wrapped evaluator to the visitor together with this node.
      return visitor.visitDelegating(this, inner, param);
    }

    @Override
    public boolean matches2(Evaluator element, EvalContext use)
    {
      return inner.matches2(element, use);
    }

    @Override
    public boolean traverse(TokenType tokenType, Evaluator srcNode, EvalContext use, TaggedNode node)
    {
      return inner.traverse(tokenType, srcNode, use, node);
    }

    @Override
    public int nodeKind()
    {
      // Kind code 9 separates wrappers from plain conditions, which report 6.
      return 9;
    }
  }
}
