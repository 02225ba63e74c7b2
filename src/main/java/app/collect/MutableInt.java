/*
 * Wraps a single int that callers change in place, through the public value field or the chaining
 * increment and decrement methods. FACTORY supplies fresh zero-valued instances.
 */
package app.collect;

import functional.Supplier;

/**
 * An integer class that can be mutated.
 */
public final class MutableInt {

    public static final Supplier<MutableInt> FACTORY = new Supplier<MutableInt>() {
        @Override
        public MutableInt get() {
            return new MutableInt();
        }
    };

    public int value;

    public MutableInt() {
    }

    public MutableInt(int value) {
        this.value = value;
    }

    public MutableInt decrement() {
        value--;

        return this;
    }

    public MutableInt increment() {
        value++;

        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (MutableInt.class != obj.getClass())) {
            return false;
        } else {
            MutableInt other = (MutableInt)obj;

            return value == other.value;
        }
    }

    /**
     * The hash is the value itself, so changing value while the object is a hash key leaves it in
     * the wrong bucket.
     */
    @Override
    public int hashCode() {
        return value;
    }
}
