/*
 * Holds a block found by NodeOrder.blockOf: its start statement, its members and whether it is
 * entered from outside only at its start.
 */
package app.graph2;

import app.tree7.GraphNode;
import java.util.Set;

/** A run of statements that lie in the same blocks; valid when it is entered only at its first statement. */
public class NodeBlock {
	public final GraphNode first;
	public final Set<GraphNode> nodes;
	public final boolean valid;

	public NodeBlock(GraphNode first, Set<GraphNode> nodes, boolean valid) {
		this.first = first;
		this.nodes = nodes;
		this.valid = valid;
	}
}
