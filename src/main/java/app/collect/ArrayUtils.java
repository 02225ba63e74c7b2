/*
 * Static helpers over object arrays: equality lookup, plus building enlarged copies with new
 * elements inserted at a position or appended. The insert methods allocate a fresh array of the
 * input's runtime component type through java.lang.reflect.Array. They copy the prefix, shift the
 * suffix right and write the new elements into the gap; add, addAll and removeAll all route
 * through them. asList wraps an array in ArrayView, a fixed-size List backed by that same array.
 * Error messages come from decode over the class's encoded table.
 */
package app.collect;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

import app.util8.CoreUtils;

public final class ArrayUtils {

    private static short[] encoded;
    public static final int ZERO;

    static {
        ZERO = 0;
        encoded = new short[]{5811, 5812, 5822, 5823, 5794, 46, 41, 35, 34, 63, 3777, 3784, 3777, 3785, 3777, 3786, 3792, 3824, 3805, 3796, 3777, 5605, 5618, 5631, 5606, 5622, 5600, 5283, 5264, 5253, 5271, 5263, 5255, 5260, 5270, 5314, 5317, 5319, 5265, 5317, 5314, 5263, 5271, 5265, 5270, 5314, 5261, 5260, 5262, 5275, 5314, 5249, 5261, 5260, 5270, 5251, 5259, 5260, 5314, 5255, 5262, 5255, 5263, 5255, 5260, 5270, 5265, 5314, 5261, 5252, 5314, 5270, 5275, 5266, 5255, 5314, 5317, 5319, 5265, 5317, 5324, 5531, 5512, 5512, 5531, 5507};
        f4.DefaultEquivalence equivalence = new f4.DefaultEquivalence<>();
        new f4.EquivalenceWrapper<>(equivalence);
    }

    @SafeVarargs
    public static <T> T[] insertAll(T[] array, int index, T... elements) {
        // The index goes to CoreUtils with the bounds 0 and array.length, so an index equal to the
        // length appends. Null or empty elements returns the input array itself, not a copy.
        CoreUtils.checkIndexInRange(0, array.length, index, decode(5, 10, 71));
        if (elements == null || elements.length == 0) {
            return array;
        }
        Class<?> componentType = array.getClass().getComponentType();
        CoreUtils.checkNotNull(componentType, decode(10, 21, 3748));
        for (T e : elements) {
            // isInstance is false for null, so a null element is rejected here with
            // IllegalArgumentException. So is any element whose runtime class does not fit the
            // array's component type.
            if (!componentType.isInstance(e)) {
                Object[] args = new Object[]{decode(21, 27, 5523), componentType};
                String errorMessage = String.format(decode(27, 81, 5346), args);
                throw new IllegalArgumentException(errorMessage);
            }
        }
        int insertCount = elements.length;
        // Example: array [a, b, c], index 1 and elements [x, y] give a result of length 5. a is
        // copied to slot 0, b and c move to slots 3 and 4, then x and y fill slots 1 and 2, giving
        // [a, x, y, b, c].
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + insertCount);
        System.arraycopy(array, 0, result, 0, index);
        int afterCount = array.length - index;
        if (afterCount > 0) {
            System.arraycopy(array, index, result, index + insertCount, afterCount);
        }
        System.arraycopy((Object[]) elements, 0, (Object[]) result, index, insertCount);
        return (T[]) result;
    }

    private static String decode(int start, int end, int xorKey) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    public static <T> T[] add(T[] array, T element) {
        if (array == null) {
            // With no array, the new array's component type is the element's own runtime class. So
            // element must not be null here, and the result may be narrower than T.
            Object[] result = (Object[]) Array.newInstance(element.getClass(), 1);
            result[0] = element;
            return (T[]) result;
        }
        return insert(array, array.length, element);
    }

    @SafeVarargs
    public static <T> T[] addAll(T[] array, T... elements) {
        return insertAll(array, array.length, elements);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        // The view keeps the array reference itself, so writes to the array show through the list.
        // AbstractList's add, set and remove throw UnsupportedOperationException.
        return new ArrayView<T>(array, null);
    }

    public static <T> boolean contains(T[] array, T element) {
        return indexOf(array, element) != -1;
    }

    public static <T> int indexOf(T[] array, T element) {
        int i = 0;
        // Null is searched by identity, since equals cannot be called on it; other values use
        // element.equals. The first match wins, and -1 means absent.
        if (element == null) {
            for (int len = array.length; i < len; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            for (int len = array.length; i < len; i++) {
                if (element.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <T> T[] insert(T[] array, int index, T element) {
        CoreUtils.checkIndexInRange(0, array.length, index, decode(0, 5, 5850));
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, result, 0, index);
        int afterCount = array.length - index;
        if (afterCount > 0) {
            System.arraycopy(array, index, result, index + 1, afterCount);
        }
        result[index] = element;
        return (T[]) result;
    }

    public static boolean isArray2(Object obj) {
        return obj != null && obj.getClass().isArray();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    @SafeVarargs
    public static <T> T[] removeAll(T[] array, T... elements) {
        CoreUtils.checkNotNull(array, decode(81, 86, 5626));
        if (isEmpty(elements)) {
            return array;
        }
        int len = elements.length;
        // Each element's position in array is recorded, with Integer.MAX_VALUE marking one that is
        // not found; matchCount counts the found ones.
        int[] indices = new int[len];
        int matchCount = 0;
        for (int i = 0; i < len; i++) {
            int idx = indexOf(array, elements[i]);
            if (idx == -1) {
                indices[i] = Integer.MAX_VALUE;
            } else {
                indices[i] = idx;
                matchCount++;
            }
        }
        // When none are found, addAll appends them all and also applies its component type check.
        if (matchCount == 0) {
            return addAll(array, elements);
        }
        // Example: array [a, b] and elements [b, c]. b is found and c is not, so the copy has
        // length 2 + 2 - 1 = 3 and c lands at index 2, giving [a, b, c]. Found elements stay in
        // place, and an unmatched element listed twice is appended twice.
        Object[] result = Arrays.copyOf(array, array.length + elements.length - matchCount);
        int ri = array.length;
        for (int i = 0; i < len; i++) {
            if (indices[i] == Integer.MAX_VALUE) {
                result[ri] = elements[i];
                ri++;
            }
        }
        return (T[]) result;
    }

    /**
     * Fixed-size List over an array; get and size read the array directly, so an index outside it
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final class ArrayView<T> extends AbstractList<T> {

        private static short[] encoded;

        public final T[] array;

        public ArrayView(Object[] array, ConstructorMarker token) {
            CoreUtils.checkNotNull(array, decode(0, 5, 2320));
            this.array = (T[]) array;
        }

        private static String decode(int start, int end, int xorKey) {
            char[] chars = new char[end - start];
            for (int i = 0; i < end - start; i++) {
                chars[i] = (char)(encoded[start + i] ^ xorKey);
            }
            return new String(chars);
        }

        @Override
        public T get(int index) {
            return array[index];
        }

        @Override
        public int size() {
            return array.length;
        }

        static {
            encoded = new short[]{2417, 2402, 2402, 2417, 2409};
        }
    }
}
