/*
 * Lets a for-each loop walk a node's children by following the firstChild and nextSibling links
 * directly. Nothing is copied, so changes to children not yet reached show up in the walk.
 */
package collect;

import ast.Node2;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The children of a syntax-tree node, first to last, as an Iterable. Its iterator reads the next
 * sibling before handing out a child, so the child handed out may be detached or replaced while
 * the walk goes on.
 */
public final class ChildList implements Iterable<Node2> {

    public final Node2 parent;

    public ChildList(Node2 parent) {
        this.parent = parent;
    }

    @Override
    public Iterator<Node2> iterator() {
        // Each call starts a fresh walk at the parent's first child, as it is when the iterator is
        // made.
        return new ChildIterator(this);
    }

    /**
     * remove is not overridden, so Iterator's default throws UnsupportedOperationException.
     */
    public static final class ChildIterator implements Iterator<Node2> {

        /**
         * The child the next call of next() hands out; null once the last sibling has been passed.
         */
        private Node2 next;

        public ChildIterator(ChildList list) {
            this.next = list.parent.firstChild;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Node2 next() {
            Node2 current = next;
            // Past the end, next() throws, as the Iterator contract asks.
            if (current == null) {
                throw new NoSuchElementException();
            }
            next = current.nextSibling;
            return current;
        }
    }
}
