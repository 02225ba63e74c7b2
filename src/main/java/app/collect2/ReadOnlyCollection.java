/*
 * A base class for read-only collections that builds every query from two abstract pieces: `count`
 * and iteration. `size` and `isEmpty` come from `count`. `contains` and `containsAll` scan the
 * iterator. The array methods and `toString` hand the collection to shared helpers. Every mutator
 * throws UnsupportedOperationException with its own message, so a subclass only supplies `count`
 * and `iterator`.
 */
package app.collect2;

import app.rewrite.NodeRewriter;
import app.runtime.ArrayUtil;
import app.lambda.Lambda;
import app.text3.Function1;

import java.util.Collection;
import java.util.Iterator;

/* Read-only collection base: all mutators throw */
public abstract class ReadOnlyCollection<E>
     implements Collection<E> {

    // XOR-encrypted strings
    private static short[] ENC = {25207, 25160, 25181, 25162, 25177, 25164, 25169, 25175, 25174, 25112, 25169, 25163,
            25112, 25174, 25175, 25164, 25112, 25163, 25165, 25160, 25160, 25175, 25162, 25164, 25181, 25180, 25112,
            25182, 25175, 25162, 25112, 25162, 25181, 25177, 25180, 25109, 25175, 25174, 25172, 25153, 25112, 25179,
            25175, 25172, 25172, 25181, 25179, 25164, 25169, 25175, 25174, -21878, -21835, -21856, -21833, -21852,
            -21839, -21844, -21846, -21845, -21787, -21844, -21834, -21787, -21845, -21846, -21839, -21787, -21834,
            -21840, -21835, -21835, -21846, -21833, -21839, -21856, -21855, -21787, -21853, -21846, -21833, -21787,
            -21833, -21856, -21852, -21855, -21784, -21846, -21845, -21847, -21828, -21787, -21850, -21846, -21847,
            -21847, -21856, -21850, -21839, -21844, -21846, -21845, -19434, -19415, -19396, -19413, -19400, -19411,
            -19408, -19402, -19401, -19335, -19408, -19414, -19335, -19401, -19402, -19411, -19335, -19414, -19412,
            -19415, -19415, -19402, -19413, -19411, -19396, -19395, -19335, -19393, -19402, -19413, -19335, -19413,
            -19396, -19400, -19395, -19340, -19402, -19401, -19403, -19424, -19335, -19398, -19402, -19403, -19403,
            -19396, -19398, -19411, -19408, -19402, -19401, -5767, -5776, -5767, -5775, -5767, -5774, -5784, -5777,
            -8634, -8583, -8596, -8581, -8600, -8579, -8608, -8602, -8601, -8663, -8608, -8582, -8663, -8601, -8602,
            -8579, -8663, -8582, -8580, -8583, -8583, -8602, -8581, -8579, -8596, -8595, -8663, -8593, -8602, -8581,
            -8663, -8581, -8596, -8600, -8595, -8668, -8602, -8601, -8603, -8592, -8663, -8598, -8602, -8603, -8603,
            -8596, -8598, -8579, -8608, -8602, -8601, 5769, 5814, 5795, 5812, 5799, 5810, 5807, 5801, 5800, 5862, 5807,
            5813, 5862, 5800, 5801, 5810, 5862, 5813, 5811, 5814, 5814, 5801, 5812, 5810, 5795, 5794, 5862, 5792, 5801,
            5812, 5862, 5812, 5795, 5799, 5794, 5867, 5801, 5800, 5802, 5823, 5862, 5797, 5801, 5802, 5802, 5795, 5797,
            5810, 5807, 5801, 5800, -28610, -28671, -28652, -28669, -28656, -28667, -28648, -28642, -28641, -28591,
            -28648, -28670, -28591, -28641, -28642, -28667, -28591, -28670, -28668, -28671, -28671, -28642, -28669,
            -28667, -28652, -28651, -28591, -28649, -28642, -28669, -28591, -28669, -28652, -28656, -28651, -28580,
            -28642, -28641, -28643, -28664, -28591, -28654, -28642, -28643, -28643, -28652, -28654, -28667, -28648,
            -28642, -28641, 19453, 19438, 19438, 19453, 19429, 30284, 30272, 23477, 19647};

    @Override
    public boolean isEmpty() {
        // Emptiness is decided by `count` alone, without creating an iterator.
        return count() == 0;
    }

    /**
     * Each message is a slice of `ENC`. The six mutator messages have 51 chars each, and the two
     * null-check messages have 8 and 5 chars.
     */
    private static String decodeRange(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (ENC[start + i] ^ key);
        return new String(chars);
    }

    @Override
    public boolean add(E element) {
        // The method throws before it looks at the argument, so even `add(null)` reports that the
        // operation is unsupported.
        throw new UnsupportedOperationException(decodeRange(0, 51, 25144));
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        throw new UnsupportedOperationException(decodeRange(51, 102, -21819));
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException(decodeRange(102, 153, -19367));
    }

    @Override
    public boolean contains(Object element) {
        // This is a linear scan, so it costs O(n) for each call. Because `nullSafeEquals` is used,
        // a null argument can match a null element.
        if (!isEmpty())
            for (E t : this)
                if (NodeRewriter.nullSafeEquals(t, element))
                    return true;

        return false;
    }

    @Override
    public boolean containsAll(Collection<? extends Object> collection) {
        // The argument is passed through the null check before it is iterated.
        NodeRewriter.checkNotNullMessage(collection, decodeRange(153, 161, -5860));

        // For an empty argument, the loop is skipped and the method returns true. Each element
        // triggers its own full `contains` scan, so the whole check costs up to O(n·m).
        if (!collection.isEmpty()) {
            for (Object t : collection)
                if (!contains(t))
                    return false;
        }

        return true;
    }

    // Abstract methods
    public abstract int count();        // element count, backs size()

    @Override
    public boolean remove(Object element) {
        // `remove`, `removeAll` and `retainAll` each throw with their own message, taken from the
        // 51-char slices 161–212, 212–263 and 263–314.
        throw new UnsupportedOperationException(decodeRange(161, 212, -8695));
    }

    @Override
    public boolean removeAll(Collection<? extends Object> collection) {
        throw new UnsupportedOperationException(decodeRange(212, 263, 5830));
    }

    @Override
    public boolean retainAll(Collection<? extends Object> collection) {
        throw new UnsupportedOperationException(decodeRange(263, 314, -28559));
    }

    @Override
    public final int size() {
        return count();
    }

    @Override
    public Object[] toArray() {
        // Building the array is left to `ArrayUtil`, which walks this collection.
        return ArrayUtil.toArray(this);
    }

    @Override
    public <T> T[] toArray(T[] array) {
        // The target array is null-checked with the 5-char message before `ArrayUtil` fills it or
        // replaces it.
        NodeRewriter.checkNotNullMessage(array, decodeRange(314, 319, 19356));
        return (T[]) ArrayUtil.toArray(this, array);
    }

    @Override
    public String toString() {
        Function1 invokeFilter;
        String argument1;
        String argument0;

        // Formats one element; the collection itself gets a placeholder text
        final class ElementFormatter extends Lambda implements Function1 {
            private static short[] ENC = {1365, 1289, 1301, 1300, 1294, 1373, 1342, 1298, 1297, 1297, 1304, 1310, 1289,
                    1300, 1298, 1299, 1364};

            @Override
            public Object invoke(Object item) {
                // Identity (`==`) is tested rather than `equals`, so only this exact instance gets
                // the fixed text. An equal but separate collection is formatted normally.
                return item == ReadOnlyCollection.this ?
                    decodeRange(0, 17, 1405) :
                    String.valueOf(item);
            }

            public ElementFormatter() {
                super(1);
            }

            private static String decodeRange(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < chars.length; i++)
                    chars[i] = (char) (ENC[start + i] ^ key);
                return new String(chars);
            }
        }

        // A new formatter is built on each call, because it captures the enclosing collection.
        invokeFilter = new ElementFormatter();

        // The two-char slice 319–321 and the one-char slices 321–322 and 322–323 are the text
        // arguments passed to `joinToString`.
        argument0 = decodeRange(319, 321, 30304);
        argument1 = decodeRange(321, 322, 23534);
        // Each element is formatted through ElementFormatter. The other arguments are passed to
        // CollectionUtils.joinToString as they stand.
        return CollectionUtils.joinToString(
            this,
            argument0,
            argument1,
            decodeRange(322, 323, 19682),
            0,
            null,
            invokeFilter,
            24);
    }
}
