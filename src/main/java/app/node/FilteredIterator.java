/*
 * Iterates over the ancestors of a start node that are instances of a given class, looking up each
 * parent in the registry's parentMap. The constructor finds the first match eagerly, and next
 * returns that cached node after finding its successor, so hasNext only tests for null.
 */
package app.node;

import app.util8.CoreUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredIterator implements Iterator<Node> {

    private final NodeIterable owner;
    public Node current;

    public FilteredIterator(NodeIterable owner) {
        this.owner = owner;
        this.current = advance(owner.start);
    }

    // walks up the parent chain to the next node of the wanted type
    public final Node advance(Node start) {
        Node n = start;
        // The start node itself is never yielded because the parent lookup comes before the type
        // test; the walk ends at null or ROOT.
        while (n != null && n != Node.ROOT) {
            n = this.owner.registry.parentMap.get(n);
            if (this.owner.type.isInstance(n)) {
                return n;
            }
        }
        return null;
    }

    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    @Override
    public Node next() {
        Node result = this.current;
        if (result == null) throw new NoSuchElementException();
        this.current = advance(result);
        return result;
    }

    @Override
    public final void remove() {
        throw CoreUtils.createUnsupportedOperationException();
    }
}
