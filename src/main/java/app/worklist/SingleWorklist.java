package app.worklist;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import app.functional.BiConsumer;

/**
 * FIFO single-source worklist for breadth-first graph traversal.
 * Processes discovered items in first-in-first-out order, using
 * the Sink interface for dynamic node discovery at visit time.
 * Complements {@link Worklist} (LIFO/DFS) with a BFS traversal.
 */
public class SingleWorklist<T> implements Sink
{
  public final LinkedList<T> queue = new LinkedList<T >();
  public final Set<T > seen = new HashSet<T >();
  public boolean cleared = false;

  public final BiConsumer<T , Sink<T >> visitor;

  public SingleWorklist(T root, BiConsumer<T , Sink<T >> visitor)
  {
    // Runs before visitor is assigned. A null root leaves the queue empty.
    this.enqueue(root);
    this.visitor = visitor;
  }

  @Override
  public void addAll(Collection currIds) {
    for (Object curr: currIds) {
      this.enqueue(curr);
    }
  }

  @Override
  public void clear() {
    // seen is kept, so items enqueued before the clear can never be enqueued again.
    this.queue.clear();

    this.cleared = true;
  }

  @Override
  public void add(Object curr) {
    this.enqueue(curr);
  }

  public final void enqueue(Object vert) {
    // Items are marked seen when queued rather than when visited, so each is queued at most once.
    if ((vert == null) || (this.seen.contains(vert))) {
      return;
    }

    this.queue.add((T )vert);
    this.seen.add((T )vert);
  }

  /**
   * Visits queued items in FIFO order until the queue is empty;
   * each item is enqueued at most once.
   */
  public void traverse() {
    // Removes before checking, so the queue must hold at least one item or NoSuchElementException
    // is thrown.
    do {
      T vert = this.queue.removeFirst();
      this.visitor.accept(vert, this);
    } while (!this.queue.isEmpty());
  }
}
