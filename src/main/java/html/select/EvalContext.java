/*
 * Holds the captures made during a match as an ordered list of key and evaluator pairs. Evaluators
 * call mark before a tentative step and rewind to that mark on failure, which truncates the list
 * so later lookups see only the successful path. lookup returns a lazy view that scans the live
 * list, so captures added after the lookup are still visible.
 */
package html.select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import app.collect.Pair;
import app.collect.Strings;

public final class EvalContext {
  public final List<Pair<String, Evaluator>> captures;

  public EvalContext(List<Pair<String, Evaluator>> captures) {
    this.captures = captures;
  }

  @SuppressWarnings("unchecked")
  public final <T extends Evaluator> Iterable<T> lookup(String key) {
    if (captures == null) return Collections.emptyList();
    return (Iterable<T>) (Iterable<?>) new ContextIterable(this, key);
  }

  public final void capture(String key, Evaluator el) {
    // Null keys or elements are ignored, so evaluators without a key can call this
    // unconditionally.
    if (key != null && el != null) {
      captures.add(new Pair<>(key, el));
    }
  }

  public final int mark() {
    return captures.size();
  }

  public final void rewind(int mark) {
    // Removes entries from the end down to mark; for example, size 5 with mark 3 removes indexes 4
    // and 3, leaving three entries.
    for (int i = captures.size()-1; i >= mark; i--) {
      captures.remove(i);
    }
  }

  /** The context returned when there is no match; it has no capture list. */
  public static final EvalContext empty = new EvalContext(null);

  public final static EvalContext create() {
    return new EvalContext(new ArrayList<Pair<String, Evaluator>>());
  }

  /**
   * False for the shared empty context and for any context built with a null list.
   */
  public final boolean hasStore() {
    return captures != null;
  }

  public static class ContextIterable implements Iterable<Evaluator> {
    public final String key;
    public final EvalContext ctx;

    public ContextIterable(EvalContext ctx, String key) {
      this.ctx = ctx;
      this.key = key;
    }

    @Override
    public final Iterator<Evaluator> iterator() {
      return new ContextIterator(this);
    }
    
    public static class ContextIterator implements Iterator<Evaluator> {
      public final ContextIterable m;
      public int index;
      public boolean eof;
      public Evaluator next;

      public ContextIterator(ContextIterable m) {
        this.m = m;
      }

      /**
       * Advances index past pairs with other keys; eof set to true here means an element is
       * pending, not that input has ended.
       */
      public final void readNext() {
        while (index < m.ctx.captures.size()) {
          Pair<String, Evaluator> capture = m.ctx.captures.get(index++);
          if (Strings.equals(m.key, capture.first)) {
            next = capture.second;
            eof = true;
            break;
          }
        }
      }

      @Override
      public boolean hasNext() {
        if (!this.eof) {
          readNext();
        }
        return eof;
      }

      @Override
      public Evaluator next() {
        if (!eof) {
          readNext();
        }
        if (!eof) {
          throw new NoSuchElementException();
        }
        Evaluator next = this.next;
        this.eof = false;
        this.next = null;
        return next;
      }

      @Override
      public void remove() { }
    }
  }
}
