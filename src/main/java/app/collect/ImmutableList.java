/*
 * Holds a read-only view over a backing array: element i lives at array[offset + i], and count
 * elements are visible. Constructors either build a fresh array from their input or, for
 * sub-lists, reuse another list's array with a new offset and count once checkRange has validated
 * the window, so slicing never copies. Reads such as get, indexOf, hashCode and toArray translate
 * view positions through offset. Every mutator throws the exception built by
 * ShadowUtils.newIllegalState. Iteration uses the nested ListItr, which reads through get.
 */
package app.collect;

import app.text.StringConcat;
import app.shadow.ShadowUtils;
import app.util6.EmptyArrays;
import app.util8.CoreUtils;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * An immutable {@link List} implementation.
 *
 * @param <T> type of the list's elements
 */
@SuppressWarnings("unchecked")
public class ImmutableList<T> implements Iterable<T>, List<T>, RandomAccess {

    /**
     * Cursor whose index is the position of the element last returned by next. It starts at -1,
     * before the first element, and hasPrevious and previous work from that same position.
     */
    public static class ListItr<T> implements ListIterator<T> {

        public final ImmutableList<T> list;

        public int index = -1;

        @Override
        public final void add(T value) {
            throw ShadowUtils.newIllegalState();
        }

        @Override
        public final boolean hasNext() {
            return (index + 1) < list.count;
        }

        @Override
        public final boolean hasPrevious() {
            return index >= 0;
        }

        public ListItr(ImmutableList<T> list) {
            this.list = list;
        }

        /**
         * Accepts -1 through count - 1; the following next() call returns element index + 1.
         */
        public ListItr(ImmutableList<T> list, int index) {
            if ((index < -1) || (index >= list.count)) {
                throw new IllegalArgumentException();
            } else {
                this.index = index;
                this.list = list;
            }
        }

        @Override
        public final T next() {
            if (!hasNext()) {
                throw new IllegalStateException();
            } else {
                // Pre-increment moves the cursor first, so from -1 the first call reads element 0
                // and leaves index at 0.
                return list.get(++index);
            }
        }

        @Override
        public final int nextIndex() {
            return index + 1;
        }

        @Override
        public final T previous() {
            if (!hasPrevious()) {
                throw new IllegalStateException();
            } else {
                // Post-decrement returns the element at the current position and then steps back.
                // After next() has returned element 0, previous() also returns element 0 and index
                // drops to -1.
                return list.get(index--);
            }
        }

        @Override
        public final int previousIndex() {
            return index;
        }

        @Override
        public final void remove() {
            throw ShadowUtils.newIllegalState();
        }

        @Override
        public final void set(T value) {
            throw ShadowUtils.newIllegalState();
        }
    }

    /**
     * Shared empty list. EMPTY_ITERATOR walks it, and iterator() hands that one iterator to every
     * empty list because hasNext is false for a zero count.
     */
    public static final ImmutableList<?> EMPTY = new ImmutableList<Object>();

    public static final ListItr<?> EMPTY_ITERATOR = new ListItr(EMPTY);

    /**
     * Backing storage, shared between a list and the sub-lists made from it; only the slice
     * [offset, offset + count) belongs to this view.
     */
    public final T[] array;

    public final int count;

    public final int offset;

    /**
     * Each mutator, here and below, throws instead of changing anything.
     */
    @Override
    public final void add(int index, T value) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final boolean add(T value) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final boolean addAll(int index, Collection<? extends T> coll) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final boolean addAll(Collection<? extends T> doc) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final void clear() {
        throw ShadowUtils.newIllegalState();
    }

    /**
     * Checks run in a fixed order: a negative start, then an end past count (both
     * IndexOutOfBoundsException), then start after end (IllegalArgumentException). An empty window
     * with start equal to end passes.
     */
    public static void checkRange(int start, int end, int count) {
        if (start < 0) {
            throw new IndexOutOfBoundsException(StringConcat.concat(decodeString(33, 45, 2193), start));
        }

        if (end > count) {
            throw new IndexOutOfBoundsException(StringConcat.concat(decodeString(23, 33, 7265), end));
        } else if (start > end) {
            throw new IllegalArgumentException(decodeString(0, 10, 9432) + start + decodeString(10, 22, 1633) + end + decodeString(22, 23, 436));
        }
    }

    @Override
    public final boolean contains(Object value) {
        // Relies on indexOf's -1 for "absent", so null elements are found with ==.
        return indexOf(value) != -1;
    }

    @Override
    public final boolean containsAll(Collection<?> coll) {
        for (Object obj : coll) {
            if (!contains(obj)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        }

        // Only another ImmutableList can be equal. Lengths are compared first, then elements
        // pairwise through get, with null matching only null.
        if (!(obj instanceof ImmutableList)) {
            return false;
        } else {
            ImmutableList<T> list = (ImmutableList<T>)obj;

            if (count != list.count) {
                return false;
            }

            for (int i = 0; i < count; i++) {
                T a = get(i);
                Object b = list.get(i);

                if (a == null ? b != null : !a.equals(b)) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public final T get(int index) {
        // Maps a view position to the backing array by adding offset.
        return array[offset + index];
    }

    @Override
    public int hashCode() {
        // Folds non-null elements with 31 * h + hash and skips nulls. Example: Integer elements 1
        // and 2 give h = 1, then 31 * 1 + 2 = 33.
        int h = 0;

        for (int i = offset, last = i + count; i < last; i++) {
            T val = array[i];

            if (val != null) {
                h = 31 * h + val.hashCode();
            }
        }

        return h;
    }

    @Override
    public final int indexOf(Object value) {
        // Scans the absolute slice [offset, offset + count) and returns the position relative to
        // offset. A null target is matched with ==, any other target with value.equals(element).
        T[] array_ = array;
        int i = offset;
        int last = i + count;

        if (value == null) {
            while (i < last) {
                if (array_[i] == null) {
                    return i - offset;
                }

                i++;
            }
        } else {
            while (i < last) {
                if (value.equals(array_[i])) {
                    return i - offset;
                }

                i++;
            }
        }

        return -1;
    }

    @Override
    public final boolean isEmpty() {
        return 0 == count;
    }

    /**
     * cls fixes the runtime component type of the backing array, which toArray() then reuses.
     */
    public ImmutableList(Class<? extends T> cls, Collection<? extends T> coll) {
        // Size is read first so the new array has exactly that length and coll.toArray can fill it
        // in place.
        count = coll.size();
        array = coll.toArray((T[])Array.newInstance(cls, count));
        offset = 0;
    }

    @SafeVarargs
    public ImmutableList(T ... array) {
        count = array.length;
        // Copies the caller's array while keeping its runtime type, so later writes to the
        // argument do not reach this list.
        this.array = (T[])Arrays.copyOf(array, array.length, array.getClass());
        offset = 0;
    }

    public ImmutableList(ImmutableList<T> other, int start, int count) {
        T[] array = other.array;

        // start is already an absolute array position here (subList adds offset before calling),
        // so the window is checked against the whole backing array.
        checkRange(start, start + count, array.length);

        this.array = array;
        this.count = count;
        offset = start;
    }

    @Override
    public final Iterator<T> iterator() {
        // Empty lists share the single EMPTY_ITERATOR instead of allocating a new cursor.
        if (isEmpty()) {
            return (Iterator<T>)EMPTY_ITERATOR;
        } else {
            return new ListItr<T>(this);
        }
    }

    @Override
    public final int lastIndexOf(Object value) {
        T[] array_ = array;
        int offset_ = offset;
        // Starts at the last visible element and walks back to offset, returning the position
        // relative to offset.
        int i = offset_ + count - 1;

        if (value == null) {
            while (i >= offset_) {
                if (array_[i] == null) {
                    return i - offset_;
                }

                i--;
            }
        } else {
            while (i >= offset_) {
                if (value.equals(array_[i])) {
                    return i - offset_;
                }

                i--;
            }
        }

        return -1;
    }

    @Override
    public final ListIterator<T> listIterator() {
        return new ListItr<T>(this);
    }

    @Override
    public final ListIterator<T> listIterator(int index) {
        // The cursor is placed one before index, so the first next() returns element index.
        return new ListItr<T>(this, index - 1);
    }

    @Override
    public final T remove(int index) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final boolean remove(Object value) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final boolean removeAll(Collection<?> coll) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final boolean retainAll(Collection<?> coll) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final T set(int index, T value) {
        throw ShadowUtils.newIllegalState();
    }

    @Override
    public final int size() {
        return count;
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        // Bounds are checked against this view's count, then shifted to absolute positions.
        // Example: offset 2, count 5, subList(1, 3) gives fromIndex 3 and toIndex 5, so the new
        // view reads array[3] and array[4] without copying.
        checkRange(fromIndex, toIndex, count);

        fromIndex += offset;
        toIndex += offset;

        return new ImmutableList<T>(this, fromIndex, toIndex - fromIndex);
    }

    @Override
    public final T[] toArray() {
        int count_ = count;

        // An empty view asks EmptyArrays for an empty array of the backing array's component type
        // instead of copying.
        if (count_ == 0) {
            Class<?> cls = array.getClass();

            CoreUtils.checkNotNull(cls, decodeString(45, 54, 23565));

            return (T[])EmptyArrays.getEmptyArray(cls.getComponentType());
        } else {
            T[] array_ = array;
            int offset_ = offset;

            // Copies only the visible slice and keeps the backing array's runtime type.
            return (T[])Arrays.copyOfRange(array_, offset_, offset_ + count_, array_.getClass());
        }
    }

    @Override
    public final <U> U[] toArray(U[] array_) {
        int count_ = count;

        // A too-small argument is not filled; the result is a new array with the argument's
        // component type.
        if (array_.length < count_) {
            T[] array = this.array;
            int offset_ = offset;

            return (U[])Arrays.copyOfRange(array, offset_, offset_ + count_, array_.getClass());
        } else {
            System.arraycopy(array, offset, array_, 0, count_);

            // When the argument has room to spare, the slot right after the copied elements is set
            // to null to mark the end.
            if (array_.length > count_) {
                array_[count_] = null;
            }

            return array_;
        }
    }

    @Override
    public String toString() {
        ListItr<T> it = (ListItr<T>)iterator();

        if (!it.hasNext()) {
            return decodeString(54, 56, 21869);
        } else {
            boolean atStart = true;
            StringBuilder sb = new StringBuilder();

            while (true) {
                // The first element is preceded by '[' and each later one by ' ', after the ','
                // appended below, which gives the form "[a, b]".
                sb.append(atStart ? '[' : ' ');

                Object obj = it.next();

                // An element that is this list itself prints as a fixed string instead, which
                // avoids endless recursion through toString.
                if (obj == this) {
                    obj = decodeString(56, 73, 19771);
                }

                sb.append(obj);

                if (it.hasNext()) {
                    atStart = false;

                    sb.append(',');
                } else {
                    break;
                }
            }

            return sb.append(']').toString();
        }
    }

    private static short[] encoded = {9406, 9386, 9399, 9397, 9361, 9398, 9404, 9405, 9376, 9456, 1608, 1601, 1631, 1601, 1557, 1550, 1576, 1551, 1541, 1540, 1561, 1609, 413, 7189, 7182, 7208, 7183, 7173, 7172, 7193, 7233, 7260, 7233, 2295, 2275, 2302, 2300, 2264, 2303, 2293, 2292, 2281, 2225, 2220, 2225, 23660, 23679, 23679, 23660, 23668, 23641, 23668, 23677, 23656, 21814, 21808, 19731, 19791, 19795, 19794, 19784, 19739, 19832, 19796, 19799, 19799, 19806, 19800, 19791, 19794, 19796, 19797, 19730};

    /**
     * Builds a string by XOR-ing each short in encoded[start, end) with xor and casting the result
     * to char.
     */
    private static String decodeString(int start, int end, int xor) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xor);
        }

        return new String(chars);
    }
}
