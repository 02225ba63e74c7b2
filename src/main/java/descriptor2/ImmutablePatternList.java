/*
 * A PatternList in which the common removal and replacement operations throw
 * UnsupportedOperationException, while reads go to the inherited list. Its list iterators are
 * wrapped so that remove, set and add called through them also throw. Because none of those
 * operations can be used, its contents are whatever a constructor put in.
 */
package descriptor2;

import java.util.Collection;
import java.util.ListIterator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ImmutablePatternList extends PatternList {
    public ImmutablePatternList() {
    }

    /**
     * The capacity is passed straight to the PatternList constructor. This only sizes the list and
     * gives it no elements.
     */
    public ImmutablePatternList(int capacity) {
        super(capacity);
    }

    /**
     * The initial elements come from this collection through the PatternList constructor. Later
     * changes are blocked only by the overrides below.
     */
    public ImmutablePatternList(Collection<Type> types) {
        super(types);
    }

    /**
     * The bulk replacement is rejected before the operator is ever applied.
     */
    @Override
    public void replaceAll(UnaryOperator<Type> operator) {
        throw new UnsupportedOperationException();
    }

    /**
     * Range removal is rejected for every pair of bounds, including an empty range.
     */
    @Override
    public void removeRange(int start, int end) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Type removeFirst() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Type removeLast() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Type remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    /**
     * Replacing an element by position is rejected as well, so no element changes after
     * construction by this route.
     */
    @Override
    public Type set(int index, Type element) {
        throw new UnsupportedOperationException();
    }

    /**
     * The filter is never evaluated. The call fails even when no element would match.
     */
    @Override
    public boolean removeIf(Predicate<? super Type> filter) {
        throw new UnsupportedOperationException();
    }

    /**
     * The inherited iterator is wrapped so that navigation still works but mutation through the
     * iterator fails.
     */
    @Override
    public ListIterator<Type> listIterator() {
        return new ImmutableIterator(super.listIterator());
    }

    /**
     * The index is checked by the inherited listIterator before wrapping, so a bad index fails
     * there.
     */
    @Override
    public ListIterator<Type> listIterator(int index) {
        return new ImmutableIterator(super.listIterator(index));
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    /**
     * An inner class that forwards navigation to the wrapped iterator, so its cursor and indexes
     * are exactly those of the delegate. It refuses the three mutating calls.
     */
    public class ImmutableIterator implements ListIterator<Type> {
        public ListIterator<Type> delegate;

        public ImmutableIterator(ListIterator<Type> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Type next() {
            return delegate.next();
        }

        @Override
        public boolean hasPrevious() {
            return delegate.hasPrevious();
        }

        @Override
        public Type previous() {
            return delegate.previous();
        }

        @Override
        public int nextIndex() {
            return delegate.nextIndex();
        }

        @Override
        public int previousIndex() {
            return delegate.previousIndex();
        }

        /**
         * Removing through the iterator is rejected, which matches the list's own removal methods.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(Type t) {
            throw new UnsupportedOperationException();
        }

        /**
         * Insertion through the iterator is rejected too.
         */
        @Override
        public void add(Type t) {
            throw new UnsupportedOperationException();
        }
    }

}
