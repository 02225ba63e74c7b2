/*
 * Describes an ancestor query by registry, start node and class; each iterator call returns a new
 * FilteredIterator, so the query can be walked repeatedly.
 */
package app.node;

import java.util.Iterator;

public class NodeIterable implements Iterable<Node> {

    public final NodeUpdater registry;
    public final Class type;
    public final Node start;

    public NodeIterable(NodeUpdater reg, Node start, Class type) {
        this.registry = reg;
        this.start = start;
        this.type = type;
    }

    @Override
    public final Iterator<Node> iterator() {
        return new FilteredIterator(this);
    }

}
