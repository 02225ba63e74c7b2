/*
 * Closes a round by unlinking unreachable statements first and then normalizing the list through
 * Transforms.
 */
package rewrite;

import app.tree7.GraphNode;
import java.util.List;
import transform.Transforms;

/** Ends a round of passes: unreachable statements lose their links, predecessors match successors, code order. */
public class GraphFinalizer {
	public static void finish(List<GraphNode> nodes) {
		Transforms.unlinkUnreachable(nodes);
		Transforms.normalize(nodes);
	}
}
