/*
 * Removes try labels from statements when the SIZE change flag is set, then always returns only
 * the statements filterRoots keeps.
 */
package rewrite;

import analysis.PrioritizedItem;
import analysis.Script;
import app.expr3.RootNode;
import app.rules.Limits;
import app.tree7.GraphNode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** With handlers in the code: a try block that covers nothing but nops is dropped from its statements. */
public class GraphRewriter3 {
	public static List<GraphNode> rewrite(List<GraphNode> nodes, Limits limits) {
		if (limits.changes.contains(Limits.ChangeFlag.SIZE)) {
			Set<PrioritizedItem> busy = new HashSet<>();
			Set<PrioritizedItem> all = new HashSet<>();
			for (GraphNode node : nodes) {
				for (PrioritizedItem label : node.labels) {
					if (label.owner != Script.TRY)
						continue;
					all.add(label);
					// A try label on any statement that is not a nop marks its block busy. Labels
					// found only on nops are removed from every statement.
					if (!(node.content instanceof RootNode))
						busy.add(label);
				}
			}
			all.removeAll(busy);
			if (!all.isEmpty())
				for (GraphNode node : nodes)
					node.labels.removeAll(all);
		}
		return NodeListUtils.filterRoots(nodes);
	}
}
