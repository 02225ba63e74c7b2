package app.worklist;

import java.util.Collection;

/**
 * Callback interface for receiving discovered worklist items during traversal.
 * Implementations control how discovered items are scheduled for processing.
 */
public interface Sink<T>
{
  /**
   * Both worklists implement this by calling add once per element, in iteration order.
   */
  void addAll(Collection<? extends T> values);

  void clear();

  void add(T currId);
}
