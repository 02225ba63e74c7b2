/*
 * Iterates lazily from root.firstInChain, following nextInChain until it reaches null. Links are
 * read one step at a time, so the iterator sees the chain as it is when each element is fetched;
 * removal throws.
 */
package html.select;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.util8.CoreUtils;
import functional.Mapper;

public class EvaluatorChain implements Iterable<Evaluator> {
  public final Evaluator root;

  public EvaluatorChain(Mapper<Evaluator, Iterable<Evaluator>> flattener, Evaluator root) {
    this.root = root;
  }

  @Override
  public final Iterator<Evaluator> iterator() {
    return new Iterator<Evaluator>() {
      Evaluator next = root.firstInChain();
      
      @Override
      public Evaluator next() {
        Evaluator n = next;
        if (n == null) {
          throw new NoSuchElementException();
        }
        // Advances before returning, so hasNext already knows whether a following element exists.
        next = n.nextInChain();
        return n;
      }

      @Override
      public final boolean hasNext() {
        return next != null;
      }

      @Override
      public final void remove() {
        throw CoreUtils.createUnsupportedOperationException();
      }
    };
  }
}
