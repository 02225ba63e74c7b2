/*
 * Holds a built flow graph: FlowNodes indexed by label in the order FlowBuilder leaves them, the
 * root, and the edge-key and label-mapping tables it fills; filterEdges lets a caller prune or
 * veto annotations on every node reachable from the root.
 */
package flowgraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import app.expr2.BaseNode;

import app.sets.IndexedList;

public class FlowGraph {
	public FlowNode root;

	public final IndexedList<FlowNode, String> graph = new IndexedList<>();
	public final HashMap<String, List<FlowBuilder.EdgeKey>> forwardEdges = new HashMap<>();
	public final HashMap<String, List<FlowBuilder.EdgeKey>> reverseEdges = new HashMap<>();
	public final HashMap<String, String> renamed = new HashMap<>();
	public final HashMap<String, String> remapped = new HashMap<>();

	public boolean filterEdges(EdgeFilter filter) {
		LinkedList<FlowNode> queue = new LinkedList<>();
		queue.add(this.root);
		HashSet<FlowNode> seen = new HashSet<>();
		while (!queue.isEmpty()) {
			FlowNode cur = queue.removeFirst();
			if (seen.contains(cur)) continue;
			seen.add(cur);
			for (int a = 0; a < cur.annotations.size(); a++) {
				int type = filter.filter(cur.annotations.get(a));
				if (type == 1) {
					return false;
				}
				if (type == 2) {
					cur.annotations.remove(a);
					// Stepping back keeps the annotation that shifts into this slot from being
					// skipped; returning on type 1 leaves earlier removals in place.
					a--;
				}
			}
			queue.addAll(cur.successors);
		}
		return true;
	}

	public interface EdgeFilter {
		// 1 rejects the whole graph, 2 drops the annotation
		int filter(BaseNode node);
	}
}
