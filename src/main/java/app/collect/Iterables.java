/*
 * Static queries over Iterables and Lists: first, last, only element, search by filter or
 * equality, and element-by-element comparison. It also builds two lazy views on ReusableIterator,
 * which serves as both the Iterable and its Iterator, with hasNext and next sharing its state and
 * current fields. Null arguments are rejected through CoreUtils.checkNotNull with messages built
 * by decode from the encoded table. Empty inputs throw the exception made by
 * ShadowUtils.newIllegalArgument.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;


import app.shadow.ShadowUtils;

import app.util8.CoreUtils;

import ast.TypedChildren;

import ast.TypedChildren.TypedChildIterator;

import functional.Supplier;

import lists.ListAccess;

public final class Iterables {

    private static short[] encoded = {4347, 4343, 4340, 4340, 4349, 4347, 4332, 4337, 4343, 4342, 9077, 9081, 9082, 9082, 9075, 9077, 9058, 9087, 9081, 9080, 2999, 3003, 3000, 3000, 2993, 2999, 2976, 3005, 3003, 3002, 6329, 6332, 6310, 6305, 6378, 6374, 6373, 6373, 6380, 6378, 6397, 6368, 6374, 6375, 6314, 6310, 6309, 6309, 6316, 6314, 6333, 6304, 6310, 6311, 6122, 6118, 6117, 6117, 6124, 6122, 6141, 6112, 6118, 6119, 3784, 3789, 3799, 3792, 2250, 2246, 2245, 2245, 2252, 2250, 2269, 2240, 2246, 2247, 788, 792, 795, 795, 786, 788, 771, 798, 792, 793, 4353, 4355, 4372, 4373, 4376, 4370, 4368, 4357, 4372, 78, 66, 65, 65, 72, 78, 89, 68, 66, 67, 7525, 7530, 7537, 7536, 7543, 8021, 8003, 8005, 8009, 8008, 8002, 1499, 1502, 1476, 1475, 6529, 6583, 6563, 6567, 6583, 6588, 6577, 6583, 6642, 6577, 6589, 6588, 6566, 6579, 6587, 6588, 6561, 6642, 6591, 6589, 6560, 6583, 6642, 6566, 6586, 6579, 6588, 6642, 6589, 6588, 6583, 6642, 6583, 6590, 6583, 6591, 6583, 6588, 6566, 6652};
    /**
     * Each call returns a new empty list, so callers never share the result.
     */
    public static final Supplier ARRAY_LIST_FACTORY = new Supplier() {
        @Override
        public Object get() {
            return new ArrayList<>();
        }
    };
    public static final Supplier LINKED_HASH_SET_FACTORY = new Supplier() {
        @Override
        public Object get() {
            return new LinkedHashSet<>();
        }
    };

    public static <T> T elementAt(Iterable<T> iterable, int index) {
        int i = 0;
        // The iterable is cast to TypedChildren and walked with that class's iterator, so any
        // other Iterable fails with ClassCastException. A negative or too-large index gives null;
        // index 2 returns the third child.
        TypedChildren typed = (TypedChildren) iterable;
        TypedChildIterator it = new TypedChildIterator(typed);
        while (it.hasNext()) {
            T e = (T) it.next();
            int j = i + 1;
            if (i == index) {
                return e;
            }
            i = j;
        }
        return null;
    }

    public static <T> int indexOf2(Iterable<? super T> iterable, T element) {
        // Lists use their own indexOf; anything else must be TypedChildren, and Objects.equals
        // lets a null element match a null entry.
        if (iterable instanceof List) {
            return ((List<?>) iterable).indexOf(element);
        }
        TypedChildren typed = (TypedChildren) iterable;
        TypedChildIterator it = new TypedChildIterator(typed);
        int idx = -1;
        while (it.hasNext()) {
            Object e = it.next();
            idx++;
            if (Objects.equals(e, element)) {
                return idx;
            }
        }
        return -1;
    }

    public static <T> boolean elementsEqual(List<? extends T> a, List<? extends T> b) {
        CoreUtils.checkNotNull(a, decode(107, 112, 7427));
        CoreUtils.checkNotNull(b, decode(112, 118, 7974));
        // The same reference, or two empty lists, counts as equal without reading elements;
        // different sizes are unequal.
        if (a == b) {
            return true;
        }
        if (a.size() != b.size()) {
            return false;
        }
        if (a.isEmpty()) {
            return true;
        }
        for (int i = 0, len = a.size(); i < len; i++) {
            T e1 = a.get(i);
            T e2 = b.get(i);
            boolean same;
            // Nested lists are compared recursively by this method, so a list in a matches only a
            // list in b. Otherwise, identical elements (including two nulls) are equal and a
            // single null is unequal. The rest go to CoreUtils.deepEquals.
            if (e1 instanceof List) {
                same = e2 instanceof List && elementsEqual((List<? extends T>) e1, (List<? extends T>) e2);
            } else if (e1 != e2) {
                same = e1 != null && e2 != null && CoreUtils.deepEquals(e1, e2);
            } else {
                same = true;
            }
            if (!same) {
                return false;
            }
        }
        return true;
    }

    public static <T> T getOnly(List<T> list) {
        CoreUtils.checkNotNull(list, decode(118, 122, 1463));
        int size = list.size();
        // Zero elements and two or more both fail, but differently: zero throws the ShadowUtils
        // exception, and two or more throws IllegalArgumentException with a message.
        if (size == 0) {
            throw ShadowUtils.newIllegalArgument();
        }
        if (size == 1) {
            return list.get(0);
        }
        throw new IllegalArgumentException(decode(122, 162, 6610));
    }

    public static <T> boolean all(Iterable<T> iterable, Filter<? super T> filter) {
        CoreUtils.checkNotNull(iterable, decode(0, 10, 4248));
        // Stops at the first element the filter rejects; an empty iterable gives true without
        // calling the filter.
        for (T e : iterable) {
            if (!filter.test(e)) {
                return false;
            }
        }
        return true;
    }

    public static <T> boolean isNotEmpty(Iterable<T> iterable) {
        if (iterable instanceof Collection) {
            return !((Collection<?>) iterable).isEmpty();
        }
        // A null iterable is not a Collection and reaches this line, so it reports false rather
        // than throwing.
        return iterable != null && iterable.iterator().hasNext();
    }

    public static <T> boolean any(Iterable<T> iterable, Filter<? super T> filter) {
        CoreUtils.checkNotNull(iterable, decode(10, 20, 8982));
        for (T e : iterable) {
            if (filter.test(e)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean contains2(Iterable<? super T> iterable, T element) {
        if (iterable instanceof Collection) {
            return ((Collection<?>) iterable).contains(element);
        }
        // Non-collections are scanned one element at a time with CoreUtils.nullSafeEquals.
        for (Object e : iterable) {
            if (CoreUtils.nullSafeEquals(e, element)) {
                return true;
            }
        }
        return false;
    }

    public static <T> T getFirst(Iterable<T> iterable) {
        // Lists take the indexed path, which also throws on empty. The null check can follow this
        // test because null is never a List.
        if (iterable instanceof List) {
            return getFirstFromList((List<T>) iterable);
        }
        CoreUtils.checkNotNull(iterable, decode(20, 30, 3028));
        Iterator<T> it = iterable.iterator();
        if (!it.hasNext()) {
            throw ShadowUtils.newIllegalArgument();
        }
        return it.next();
    }

    public static <T> T getFirstFromList(List<T> list) {
        CoreUtils.checkNotNull(list, decode(30, 34, 6357));
        if (list.isEmpty()) {
            throw ShadowUtils.newIllegalArgument();
        }
        return list.get(0);
    }

    public static <T> T getFirstOrNull(Iterable<T> iterable) {
        CoreUtils.checkNotNull(iterable, decode(34, 44, 6281));
        Iterator<T> it = iterable.iterator();
        // A null result is ambiguous: either there are no elements or the first element is null.
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T find(Iterable<T> iterable, Filter<T> filter) {
        CoreUtils.checkNotNull(iterable, decode(44, 54, 6345));
        for (T e : iterable) {
            if (filter.test(e)) {
                return e;
            }
        }
        return null;
    }

    public static <T> T getOrNull(List<T> list, int index) {
        CoreUtils.checkNotNull(list, decode(54, 64, 6025));
        if (index >= list.size() || index < 0) {
            return null;
        }
        return list.get(index);
    }

    private static String decode(int start, int end, int xorKey) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    public static <T> int indexOfIdentity(List<?> list, T element) {
        for (int i = 0, len = list.size(); i < len; i++) {
            // Compares with ==, so an equal but distinct object is not found.
            if (list.get(i) == element) {
                return i;
            }
        }
        return -1;
    }

    public static <T> T getLast(List<T> list) {
        CoreUtils.checkNotNull(list, decode(64, 68, 3748));
        if (list.isEmpty()) {
            throw ShadowUtils.newIllegalArgument();
        }
        // The element is read through ListAccess.getFromEnd with offset -1, only after emptiness
        // is ruled out.
        return (T) ListAccess.getFromEnd(list, -1);
    }

    public static <T> T getLastOrNull(Iterable<T> iterable) {
        CoreUtils.checkNotNull(iterable, decode(68, 78, 2217));
        if (iterable instanceof List) {
            List<T> list = (List<T>) iterable;
            return !list.isEmpty() ? (T) ListAccess.getFromEnd(list, -1) : null;
        }
        Iterator<T> it = iterable.iterator();
        T result = null;
        while (it.hasNext()) {
            result = it.next();
        }
        return result;
    }

    public static <T> T findLast(Iterable<T> iterable, Filter<T> filter) {
        CoreUtils.checkNotNull(iterable, decode(78, 88, 887));
        CoreUtils.checkNotNull(filter, decode(88, 97, 4465));
        T result = null;
        // result is overwritten on each match, so the whole iterable is read and the last accepted
        // element wins.
        for (T e : iterable) {
            if (filter.test(e)) {
                result = e;
            }
        }
        return result;
    }

    public static <T, R> Iterable<R> filterInstances(Iterable<T> iterable, Class<R> type) {
        CoreUtils.checkNotNull(iterable, decode(97, 107, 45));
        // Nothing is read yet; source is filtered only as the returned view is iterated.
        return new InstanceIterable<T, R>(iterable, type);
    }

    public static <T> List<T> toList(Iterable<T> iterable) {
        ArrayList<T> result = new ArrayList<>();
        for (T e : iterable) {
            result.add(e);
        }
        return result;
    }

    /**
     * Serves as its own Iterator. state 0 means not yet handed out; 1 means the next element must
     * be fetched; 2 means current holds an element next has not yet returned. 3, as the subclasses
     * use it, means exhausted. Subclasses implement hasNext to move between these states, and copy
     * to give a fresh instance.
     */
    public abstract static class ReusableIterator<T> implements Iterable<T>, Iterator<T> {

        public int state;
        public T current;
        public long threadId;

        public ReusableIterator() {
            this.threadId = Thread.currentThread().getId();
        }

        @Override
        public abstract boolean hasNext();

        public Iterator<T> iterator() {
            // The object itself is reused only on the thread that built it and only before its
            // first iteration. A second iterator call, or a call from another thread, gets a fresh
            // copy, so two loops never share state and current.
            if (threadId != Thread.currentThread().getId() || state != 0) {
                ReusableIterator<T> copy = copy();
                copy.state = 1;
                return copy;
            }
            state = 1;
            return this;
        }

        public T next() {
            // hasNext does the fetching and stores the element in current; setting state to 1
            // forces the next hasNext to fetch again. With nothing left, this throws
            // IllegalStateException.
            if (!hasNext()) {
                throw new IllegalStateException();
            }
            state = 1;
            return current;
        }

        public abstract ReusableIterator<T> copy();

        public final void remove() {
            throw CoreUtils.createUnsupportedOperationException();
        }
    }

    /**
     * Lazy view that skips the start of source: either a fixed count of elements or, with a
     * filter, every leading element the filter accepts. The first element the filter rejects, and
     * everything after it, are yielded.
     */
    public static final class SkipIterable<T> extends ReusableIterator<T> {

        private static short[] encoded;

        public final int skipCount;
        public final Iterable<T> source;
        public final Filter<? super T> predicate;
        public int remaining;
        public Iterator<T> sourceIterator;

        public SkipIterable(Iterable<T> source, int skipCount) {
            CoreUtils.checkNotNull(source, decode(0, 6, 3581));
            this.source = source;
            this.skipCount = skipCount;
            this.predicate = null;
            // remaining counts down during the first hasNext; a count of zero or less skips
            // nothing.
            this.remaining = skipCount;
        }

        public SkipIterable(Iterable<T> source, Filter<? super T> filter) {
            CoreUtils.checkNotNull(source, decode(6, 12, 1266));
            this.source = source;
            this.skipCount = 0;
            CoreUtils.checkNotNull(filter, decode(12, 22, 5923));
            this.predicate = filter;
        }

        private static String decode(int start, int end, int xorKey) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char)(encoded[start + i] ^ xorKey);
            }
            return new String(chars);
        }

        @Override
        public boolean hasNext() {
            // State 4 is the not-yet-started state set by iterator(). State 0, meaning hasNext was
            // called before iterator, falls to default and reports no elements.
            switch (state) {
                case 1:
                    break;
                case 2:
                    return true;
                case 3:
                    return false;
                case 4:
                    sourceIterator = source.iterator();
                    // In filter mode, the first rejected element is returned directly as current.
                    // If every element is accepted, control reaches the fetch step with the source
                    // exhausted, so the view is empty.
                    if (predicate != null) {
                        while (sourceIterator.hasNext()) {
                            T next = sourceIterator.next();
                            if (!predicate.test(next)) {
                                state = 2;
                                current = next;
                                return true;
                            }
                        }
                    } else {
                        // Count mode example: source [a, b, c, d] with skipCount 2 consumes a and
                        // b, leaving remaining at 0, and the fetch step below then yields c.
                        while (sourceIterator.hasNext()) {
                            if (remaining <= 0) {
                                break;
                            }
                            sourceIterator.next();
                            --remaining;
                        }
                    }
                    state = 1;
                    break;
                default:
                    return false;
            }
            // Shared fetch step: one source element becomes current, or state 3 marks the end so
            // later calls return false without touching the source.
            if (!sourceIterator.hasNext()) {
                state = 3;
                return false;
            }
            state = 2;
            T next = sourceIterator.next();
            current = next;
            return true;
        }

        @Override
        public Iterator<T> iterator() {
            // Follows the same reuse rule as the base class, but the instance handed out starts in
            // state 4 so its first hasNext performs the skip.
            if (threadId != Thread.currentThread().getId() || state != 0) {
                SkipIterable<T> copy = clone();
                copy.state = 4;
                return copy;
            }
            state = 4;
            return this;
        }

        @Override
        public ReusableIterator<T> copy() {
            return clone();
        }

        /**
         * A new instance has remaining reset to skipCount, so every iteration skips afresh,
         * however far this one got.
         */
        public SkipIterable<T> clone() {
            if (predicate != null) {
                return new SkipIterable<T>(source, predicate);
            }
            return new SkipIterable<T>(source, skipCount);
        }

        static {
            encoded = new short[]{3470, 3474, 3464, 3471, 3486, 3480, 1153, 1181, 1159, 1152, 1169, 1175, 5968, 5960, 5962, 5971, 5989, 5962, 5967, 5975, 5958, 5969};
        }
    }

    /**
     * Lazy view yielding only the source elements that are instances of type, cast to R; null
     * elements never pass isInstance and are dropped.
     */
    public static final class InstanceIterable<T, R> extends ReusableIterator<R> {

        private static short[] encoded;

        public final Class<R> type;
        public final Iterable<T> source;
        public Iterator<T> sourceIterator;

        public InstanceIterable(Iterable<T> source, Class<R> type) {
            CoreUtils.checkNotNull(source, decode(0, 6, 3244));
            this.source = source;
            CoreUtils.checkNotNull(type, decode(6, 10, 776));
            this.type = type;
        }

        private static String decode(int start, int end, int xorKey) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char)(encoded[start + i] ^ xorKey);
            }
            return new String(chars);
        }

        @Override
        public boolean hasNext() {
            switch (state) {
                case 1: {
                    // The source iterator is created on the first fetch and kept, so later fetches
                    // resume where the last one stopped.
                    if (sourceIterator == null) {
                        sourceIterator = source.iterator();
                    }
                    while (sourceIterator.hasNext()) {
                        T obj = sourceIterator.next();
                        if (type.isInstance(obj)) {
                            state = 2;
                            super.current = (R) obj;
                            return true;
                        }
                    }
                    // State 3 is final: once the source runs out, every further hasNext returns
                    // false.
                    state = 3;
                    return false;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    return false;
                }
                default: {
                    return false;
                }
            }
        }

        public ReusableIterator<R> copy() {
            return new InstanceIterable<T, R>(source, type);
        }

        public Object clone() {
            return new InstanceIterable<>(source, type);
        }

        static {
            encoded = new short[]{3295, 3267, 3289, 3294, 3279, 3273, 892, 881, 888, 877};
        }
    }
}
