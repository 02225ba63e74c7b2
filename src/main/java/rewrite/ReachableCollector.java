/*
 * One worklist step: each successor of the given node is added to reachable and handed to the
 * sink, unless it is the entry, a stop statement, in none of the blocks, or already collected. The
 * reachable list doubles as the visited set, so each statement is collected and handed on at most
 * once.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.functional.BiConsumer;
import app.tree7.GraphNode;
import app.worklist.Sink;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Worklist step that collects the statements reachable from an entry without leaving the blocks
 * given (a statement outside any of them ends the walk on that path). The entry itself and the
 * statements in stop are not collected and not walked past.
 */
public class ReachableCollector implements BiConsumer<GraphNode, Sink<GraphNode>> {
	public final Set<PrioritizedItem> blocks;
	public final GraphNode entry;
	public final Set<GraphNode> stop;
	public final List<GraphNode> reachable;

	public ReachableCollector(Set<PrioritizedItem> blocks, GraphNode entry, Set<GraphNode> stop, List<GraphNode> reachable) {
		this.blocks = blocks;
		this.entry = entry;
		this.stop = stop;
		this.reachable = reachable;
	}

	@Override
	public void accept(GraphNode node, Sink<GraphNode> sink) {
		for (GraphNode next : node.successors) {
			// contains on a List is a linear scan, so each check costs as much as the number of
			// statements collected so far.
			if (next == entry || stop.contains(next) || Collections.disjoint(next.labels, blocks) || reachable.contains(next))
				continue;
			reachable.add(next);
			sink.add(next);
		}
	}
}
