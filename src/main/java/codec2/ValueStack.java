/*
 * Keeps values in a growable array, where push doubles the array when it is full and pop takes the
 * top value and clears its slot.
 */
package codec2;

/**
 * The operand stack of the bytecode translator: expressions pushed and popped while a method's
 * instructions are turned into syntax. items and count are public so a caller can save and
 * restore the stack around a branch.
 */
public class ValueStack<T> {
    /**
     * Starts with 16 slots; count is both the number of values held and the index of the next free
     * slot.
     */
    public Object[] items = new Object[16];
    public int count;

    public void push(T value) {
        // Example: the 17th push finds count 16 equal to the length and copies the values into a
        // new 32-slot array.
        if (this.count == this.items.length) {
            Object[] grown = new Object[this.items.length * 2];
            System.arraycopy(this.items, 0, grown, 0, this.count);
            this.items = grown;
        }
        this.items[this.count++] = value;
    }

    @SuppressWarnings("unchecked")
    public T pop() {
        // The stack must not be empty: with count 0 the read goes to index -1 and throws.
        T value = (T) this.items[--this.count];
        // Clearing the slot drops the array's reference, so a popped value is not kept alive by
        // the stack.
        this.items[this.count] = null;
        return value;
    }

    public boolean isEmpty() {
        return this.count == 0;
    }
}
