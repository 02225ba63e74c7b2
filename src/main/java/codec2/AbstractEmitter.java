/*
 * Works as a bounded LIFO pool: release pushes onto an array, and acquire pops the most recently
 * released object.
 */
package codec2;

/**
 * A small pool of reusable objects: acquire() takes one back (null when empty), release(o) keeps
 * one for reuse while there is room. kind tells the pools of one owner apart.
 */
public class AbstractEmitter<T> {
    private final Object[] pool;
    private int size;
    public final int kind;

    public AbstractEmitter(int maxSize, int kind) {
        // Zero and negative sizes are rejected up front.
        if (maxSize <= 0) throw new IllegalArgumentException("The max pool size must be > 0");
        this.pool = new Object[maxSize];
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        if (size == 0) return null;
        int last = --size;
        T instance = (T) pool[last];
        // The slot is cleared so the pool keeps no reference to an object it has handed out.
        pool[last] = null;
        return instance;
    }

    /** Keeps the object for reuse; false when the pool is full. An object already kept is refused. */
    public boolean release(T instance) {
        // The duplicate check is an identity scan, linear in the number of objects currently kept.
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) throw new IllegalStateException("Already in the pool!");
        }
        if (size < pool.length) {
            pool[size++] = instance;
            return true;
        }
        return false;
    }
}
