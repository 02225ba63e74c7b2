package app.util7;

import java.util.Collections;
import java.util.Iterator;

/**
 * A node that stands for a list of its own kind: one item (the node itself) unless the node is a
 * list. ItemList overrides every query with the list's own answer.
 */
public interface SingleItem<T> extends Iterable<T> {
    default boolean isList() {
        return false;
    }

    @SuppressWarnings("unchecked")
    default T getFirst() {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    default T getLast() {
        return (T) this;
    }

    /** The items as a list; a single item gives a new list that holds it. */
    @SuppressWarnings("unchecked")
    default ItemList<T> toList() {
        return new ItemList<T>((T) this);
    }

    default int size() {
        return 1;
    }

    default boolean hasNoItems() {
        return size() == 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    default Iterator<T> iterator() {
        return Collections.singletonList((T) this).iterator();
    }
}
