/*
 * Adapts a GraphNode to for-each loops; each iterator() call makes a new InEdgeIterator on it.
 */
package app.graph5;

import java.util.Iterator;

public class BackwardIterable implements Iterable<GraphNode> {
	public final GraphNode parent;

	public BackwardIterable(GraphNode parent) {
		this.parent = parent;
	}

	@Override
	public final Iterator<GraphNode> iterator() {
		return parent.new InEdgeIterator();
	}
}
