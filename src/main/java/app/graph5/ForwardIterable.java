/*
 * Adapts a GraphNode to for-each loops; each iterator() call makes a new OutEdgeIterator on it.
 */
package app.graph5;

import java.util.Iterator;

public class ForwardIterable implements Iterable<GraphNode> {
	public final GraphNode owner;

	public ForwardIterable(GraphNode owner) {
		this.owner = owner;
	}

	@Override
	public final Iterator<GraphNode> iterator() {
		return owner.new OutEdgeIterator();
	}
}
