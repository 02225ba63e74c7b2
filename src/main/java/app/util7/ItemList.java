package app.util7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The default list of the model: an ArrayList that is also a SingleItem, so a list stands where
 * one item is expected.
 */
public class ItemList<E> extends ArrayList<E> implements SingleItem<E> {
    @SuppressWarnings("rawtypes")
    public static final ItemList EMPTY = new ItemList() {
        @Override
        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(int index, Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException();
        }
    };

    public ItemList() {
    }

    public ItemList(int capacity) {
        super(capacity);
    }

    public ItemList(Collection<E> collection) {
        super(collection);
    }

    @SafeVarargs
    public ItemList(E element, E... elements) {
        super(elements.length + 1);
        add(element);
        Collections.addAll(this, elements);
    }

    public ItemList(E[] elements) {
        super(elements.length);
        Collections.addAll(this, elements);
    }

    @Override
    public boolean isList() {
        return true;
    }

    @Override
    public E getFirst() {
        return get(0);
    }

    @Override
    public E getLast() {
        return get(size() - 1);
    }

    public E removeFirst() {
        return remove(0);
    }

    public E removeLast() {
        return remove(size() - 1);
    }

    @Override
    public ItemList<E> toList() {
        return this;
    }

    @Override
    public boolean hasNoItems() {
        return isEmpty();
    }
}
