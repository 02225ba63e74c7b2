/*
 * Stores elements in an Object array that grows when add needs room and shifts on insert and
 * remove. size and modCount are kept in step, so AbstractList's iterators detect structural
 * change. Every insertion path, add(E) and the inherited addAll included, ends in add(int, E), so
 * overriding that one method filters all input.
 */
package app.lists;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * An array-backed list whose element count is the public field size (read directly by the tree
 * walkers). Subclasses may override add(E) and add(int, E) to filter what goes in; addAll goes
 * through add(int, E).
 */
public class NodeList<E> extends AbstractList<E> implements RandomAccess {

    /**
     * Slots from index size upward are kept null, so removed elements are not held by the array.
     */
    private Object[] elements;

    /** The number of elements; only this class changes it. */
    public int size;

    public NodeList() {
        this.elements = new Object[4];
    }

    public NodeList(int capacity) {
        // A capacity below 1 is raised to 1, so a negative value never reaches the array
        // constructor.
        this.elements = new Object[Math.max(capacity, 1)];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return (E) elements[index];
    }

    @Override
    public E set(int index, E element) {
        // get does the bounds check, so set at an index at or past size throws instead of writing
        // into spare capacity.
        E old = get(index);
        elements[index] = element;
        return old;
    }

    @Override
    public boolean add(E element) {
        add(size, element);
        return true;
    }

    @Override
    public void add(int index, E element) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        if (size == elements.length) {
            // Grows to size*2+1: a full array of 4 becomes 9, then 19.
            elements = Arrays.copyOf(elements, size * 2 + 1);
        }
        // Shifts the tail [index, size) up one slot; with index == size this copies nothing and
        // the call appends.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
        // Lets iterators fail fast after an insertion; set does not count as a structural change.
        modCount++;
    }

    @Override
    public E remove(int index) {
        E old = get(index);
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        // Nulls the vacated last slot after the tail has moved down.
        elements[--size] = null;
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        Arrays.fill(elements, 0, size, null);
        size = 0;
        modCount++;
    }
}
