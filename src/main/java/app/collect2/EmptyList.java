/*
 * Provides one shared empty list. AbstractList supplies equality with any other empty list and
 * rejects adds.
 */
package app.collect2;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.RandomAccess;

/**
 * The shared read-only empty list.
 */
public final class EmptyList extends AbstractList<Object> implements RandomAccess, Serializable {

  public static final EmptyList INSTANCE = new EmptyList();

  private EmptyList() {
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public Object get(int index) {
    // Every index is out of range, so get always throws, naming the index it was given.
    throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
  }

  @Override
  public Iterator<Object> iterator() {
    // Iteration uses the shared EmptyIterator, so no iterator is allocated.
    return EmptyIterator.INSTANCE;
  }
}
