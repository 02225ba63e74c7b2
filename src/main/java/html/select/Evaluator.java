package html.select;

import app.location.TaggedNode;
import functional.Mapper;

/**
 * Base evaluator.
 */
public interface Evaluator {
  TokenType<?> getTokenType();

  /**
   * Null marks the end of a chain; EvaluatorChain and BoundedEvaluator stop there.
   */
  Evaluator nextInChain();

  Evaluator firstInChain();

  /**
   * @return true if the evaluator matches the element.
   */
  boolean matches2(Evaluator root, EvalContext ctx);

  boolean isTopLevel();

  boolean matchesStandalone(Evaluator element);

  boolean traverse(TokenType key, Evaluator root, EvalContext state, TaggedNode stack);
  
  /**
   * Tests if the evaluator matches the element.
   *
   * @return the captures of the match, or `EvalContext.empty` if no match.
   */
  EvalContext contextFor(Evaluator root);

  /**
   * Wraps an evaluator in an EvaluatorChain so tree helpers can walk its chain links as children.
   */
  Mapper<Evaluator, Iterable<Evaluator>> childIterable = new Mapper<Evaluator, Iterable<Evaluator>>() {
    @Override
    public Iterable<Evaluator> apply(Evaluator el) {
      return new EvaluatorChain(this, el);
    }};

}
