/*
 * Stack built on ArrayList where top holds the stack height, which push, pushAt, pop and clear
 * keep in step with the list; peekAt and pushAt take offsets from top, so with top 3, peekAt(-1)
 * reads list index 2.
 */
package app.sets;

import java.util.ArrayList;

public class ArrayStack<T> extends ArrayList<T> {
    public int top = 0;

    public ArrayStack() {
    }

    public ArrayStack(ArrayList<? extends T> i) {
        super(i);
    }

    public ArrayStack<T> copy() {
        // The list copy constructor carries only the elements, so top is set by hand.
        ArrayStack<T> aw = new ArrayStack<>(this);
        aw.top = this.top;
        return aw;
    }

    @Override
    public void clear() {
        super.clear();
        this.top = 0;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public T peekAt(int index) {
        return super.get(this.top + index);
    }

    public T pop() {
        T value = super.get(--this.top);
        super.remove(this.top);
        return value;
    }

    public T popMany(int count) {
        T e = null;
        while (count > 0) {
            e = this.pop();
            --count;
        }
        return e;
    }

    public void push(T value) {
        super.add(value);
        ++this.top;
    }

    public void pushAt(int index, T value) {
        super.add(this.top + index, value);
        ++this.top;
    }
}
