package app.descriptor;

import app.collect.IndexedList;

/**
 * Fixed-size list of Type objects.
 */
public final class TypeList extends IndexedList implements TypeSequence {
    /** the instance with no contents */
    public static final TypeList EMPTY = new TypeList(0);

    // Lists with a single element

    public static final TypeList INT = single(Type.INT);
    public static final TypeList LONG = single(Type.LONG);
    public static final TypeList FLOAT = single(Type.FLOAT);
    public static final TypeList DOUBLE = single(Type.DOUBLE);
    public static final TypeList OBJECT = single(Type.OBJECT);
    public static final TypeList RETURN_ADDRESS = single(Type.RETURN_ADDRESS);
    public static final TypeList THROWABLE = single(Type.THROWABLE);

    // Lists with two elements

    public static final TypeList INT_INT = pair(Type.INT, Type.INT);
    public static final TypeList LONG_LONG = pair(Type.LONG, Type.LONG);
    public static final TypeList FLOAT_FLOAT = pair(Type.FLOAT, Type.FLOAT);
    public static final TypeList DOUBLE_DOUBLE = pair(Type.DOUBLE, Type.DOUBLE);
    public static final TypeList OBJECT_OBJECT = pair(Type.OBJECT, Type.OBJECT);

    public static final TypeList INT_OBJECT = pair(Type.INT, Type.OBJECT);
    public static final TypeList LONG_OBJECT = pair(Type.LONG, Type.OBJECT);
    public static final TypeList FLOAT_OBJECT = pair(Type.FLOAT, Type.OBJECT);
    public static final TypeList DOUBLE_OBJECT = pair(Type.DOUBLE, Type.OBJECT);

    public static final TypeList LONG_INT = pair(Type.LONG, Type.INT);
    public static final TypeList INT_ARRAY_INT = pair(Type.INT_ARRAY, Type.INT);
    public static final TypeList LONG_ARRAY_INT = pair(Type.LONG_ARRAY, Type.INT);
    public static final TypeList FLOAT_ARRAY_INT = pair(Type.FLOAT_ARRAY, Type.INT);
    public static final TypeList DOUBLE_ARRAY_INT = pair(Type.DOUBLE_ARRAY, Type.INT);
    public static final TypeList OBJECT_ARRAY_INT = pair(Type.OBJECT_ARRAY, Type.INT);
    public static final TypeList BOOLEAN_ARRAY_INT = pair(Type.BOOLEAN_ARRAY, Type.INT);
    public static final TypeList BYTE_ARRAY_INT = pair(Type.BYTE_ARRAY, Type.INT);
    public static final TypeList CHAR_ARRAY_INT = pair(Type.CHAR_ARRAY, Type.INT);
    public static final TypeList SHORT_ARRAY_INT = pair(Type.SHORT_ARRAY, Type.INT);

    // Lists with three elements

    public static final TypeList INT_INT_ARRAY_INT = triple(Type.INT, Type.INT_ARRAY, Type.INT);
    public static final TypeList LONG_LONG_ARRAY_INT = triple(Type.LONG, Type.LONG_ARRAY, Type.INT);
    public static final TypeList FLOAT_FLOAT_ARRAY_INT = triple(Type.FLOAT, Type.FLOAT_ARRAY, Type.INT);
    public static final TypeList DOUBLE_DOUBLE_ARRAY_INT = triple(Type.DOUBLE, Type.DOUBLE_ARRAY, Type.INT);
    public static final TypeList OBJECT_OBJECT_ARRAY_INT = triple(Type.OBJECT, Type.OBJECT_ARRAY, Type.INT);

    public static final TypeList INT_BOOLEAN_ARRAY_INT = triple(Type.INT, Type.BOOLEAN_ARRAY, Type.INT);
    public static final TypeList INT_BYTE_ARRAY_INT = triple(Type.INT, Type.BYTE_ARRAY, Type.INT);
    public static final TypeList INT_CHAR_ARRAY_INT = triple(Type.INT, Type.CHAR_ARRAY, Type.INT);
    public static final TypeList INT_SHORT_ARRAY_INT = triple(Type.INT, Type.SHORT_ARRAY, Type.INT);

    /**
     * Constructs an instance.
     *
     * @return non-null; an appropriately-constructed instance
     */
    public static TypeList single(Type a) {
        // Unlike plus, these factories leave the mutable flag as the constructor set it, and that
        // includes the shared constants above.
        TypeList ret = new TypeList(1);
        ret.setElement(0, a);
        return ret;
    }

    /**
     * Constructs an instance.
     *
     * @return non-null; an appropriately-constructed instance
     */
    public static TypeList pair(Type a, Type b) {
        TypeList ret = new TypeList(2);
        ret.setElement(0, a);
        ret.setElement(1, b);
        return ret;
    }

    /**
     * Constructs an instance.
     *
     * @return non-null; an appropriately-constructed instance
     */
    public static TypeList triple(Type a, Type b, Type c) {
        TypeList ret = new TypeList(3);
        ret.setElement(0, a);
        ret.setElement(1, b);
        ret.setElement(2, c);
        return ret;
    }


    /**
     * Constructs an instance.
     *
     * @param size the size of the list
     */
    public TypeList(int size) {
        // The size is fixed here. elements.length is the list length that sumSizes, plus and
        // MethodDescriptor read.
        super(size);
    }

    /** Returns the element at the given index as a Type. */
    public Type typeAt(int n) {
        // The cast is unchecked, so an element that is not a Type throws ClassCastException here.
        return (Type) getElement(n);
    }

    /**
     * Returns the sum of the sizes of all the types in this list.
     *
     * @return &gt;= 0; the sum of all the sizes
     */
    public int sumSizes() {
        // Adds up getSize() of each element. For example, types of size 1 and 2 give 3, and EMPTY
        // gives 0.
        int sz = elements.length;
        int result = 0;

        for (int i = 0; i < sz; i++) {
            result += typeAt(i).getSize();
        }

        return result;
    }

    /**
     * Returns the type at the given index.
     */
    @Override
    public Type get(int n) {
        // Delegates to typeAt, so it casts the same way and has the same index range.
        return typeAt(n);
    }


    /**
     * Returns a new instance with the given type appended after this
     * instance's elements.
     *
     * @param type non-null; type to append
     * @return non-null; the new instance
     */
    @Override
    public TypeSequence plus(Type type) {
        // Builds a list one longer and leaves this instance unchanged. A two-element list yields
        // three, with type at index 2.
        int sz = elements.length;
        TypeList result = new TypeList(sz + 1);

        for (int i = 0; i < sz; i++) {
            result.setElement(i, getElement(i));
        }

        result.setElement(sz, type);
        // The new list is frozen before it is returned, unlike the single, pair and triple
        // factories.
        result.mutable = false;
        return result;
    }
}
