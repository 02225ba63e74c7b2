/*
 * Builds a lazy pre-order walk from a root and a child mapper: an explicit stack of child
 * iterators stands in for recursion, so deep trees use no call stack. Each call to iterator()
 * starts a fresh walk at the root, and a node's children are fetched only once that node is handed
 * out.
 */
package app.tree;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import functional.Mapper;

/**
 * Tree walks over any node type whose children a mapper gives.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * The root, then each subtree in child order (pre-order), read lazily; a null root or null
     * child list gives nothing for that node.
     */
    public static <T> Iterable<T> traverse(final T root, final Mapper<T, Iterable<T>> children) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    // One iterator per node whose children are still being walked, the innermost
                    // on top.
                    final ArrayDeque<Iterator<T>> stack = new ArrayDeque<>();
                    // The element ready to hand out; null means the stack must be searched for the
                    // next one.
                    T next = root;

                    @Override
                    public boolean hasNext() {
                        if (next != null) {
                            return true;
                        }
                        // Takes the next non-null child from the innermost unfinished list,
                        // popping lists as they run out; for a root A with children B (which has
                        // child D) and C this yields A, B, D, C.
                        while (!stack.isEmpty()) {
                            Iterator<T> top = stack.peek();
                            if (top.hasNext()) {
                                T child = top.next();
                                if (child != null) {
                                    next = child;
                                    return true;
                                }
                            } else {
                                stack.pop();
                            }
                        }
                        return false;
                    }

                    @Override
                    public T next() {
                        // hasNext may advance the stack, so it must run before next is read.
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        T n = next;
                        next = null;
                        // Pushed after the node is taken, so its children come before its later
                        // siblings.
                        Iterable<T> kids = children.apply(n);
                        if (kids != null) {
                            stack.push(kids.iterator());
                        }
                        return n;
                    }
                };
            }
        };
    }
}
