package app.worklist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import app.functional.BiConsumer;

/**
 * LIFO worklist for depth-first graph traversal.
 * Supports dynamic discovery via the Sink interface during visit,
 * preserving DFS semantics when new items are added.
 *
 * @param <T> Node type in the traversal
 */
public class Worklist<T> implements Sink<T>
{
  public final Set<T > visited = new HashSet<T >();
  public final LinkedList<T > pending = new LinkedList<T >();
  public final LinkedList<T > discovered = new LinkedList<T >();
  public boolean closed = false;

  public final Collection <? extends T > roots;
  public final BiConsumer<T , Sink<T >> visitor;

  public Worklist(T root, BiConsumer<T , Sink<T >> visitor)
  {
    // Holds the single root in an immutable one-element list.
    roots = Collections.singletonList(root);
    this.visitor = visitor;
  }

  public Worklist(Collection<? extends T > roots, BiConsumer<T , Sink<T >> visitor)
  {
    // Copies roots, so later changes to the caller's collection do not affect traversal.
    this.roots = new ArrayList<T >(roots);
    this.visitor = visitor;
  }

  @Override
  public void addAll(Collection<? extends T> currIds) {
    for (T vert: currIds) {
      add(vert);
    }
  }

  @Override
  public void clear() {
    // If called during a visit, the traversal ends once that visit returns. Items added after the
    // clear are still pushed.
    discovered.clear();
    pending.clear();
    closed = true;
  }

  @Override
  public void add(T currId) {
    // Null items are silently ignored.
    if (currId == null) {
      return;
    }

    discovered.add(currId);
  }

  /**
   * Visits each unvisited item once, starting from the roots; items
   * discovered during a visit are processed next, in discovery order.
   */
  public void traverse() {
    // visited is kept across calls, so a second traverse skips anything visited before.
    this.pending.clear();
    this.discovered.clear();

    this.pending.addAll(roots);

    while (!this.pending.isEmpty()) {
      T vert = this.pending.removeFirst();
      // Duplicates may be queued many times, but each item is visited at most once.
      if (!(this.visited.contains(vert))) {
        this.visited.add(vert);

        this.visitor.accept(vert, this);

        while (!this.discovered.isEmpty()) {
          // Popping from the back and pushing to the front keeps discovery order at the head. For
          // example, discovered [a, b, c] gives pending [a, b, c, ...].
          this.pending.addFirst(this.discovered.removeLast());
        }
      }
    }
  }
}
