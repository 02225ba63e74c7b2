package app.tree7;

import app.config.DirectiveSet;
import app.resolve.Resolver;
import java.util.ArrayList;
import java.util.List;
import rewrite.NodeListUtils;

/**
 * Moves runs of statements in the method's flat form: a run that only one statement jumps to,
 * and that does not fall through at its end, is put right after that jump, in the same try
 * blocks, so the jump becomes a plain fall-through.
 */
public class ChunkScheduler {

	public static List<GraphNode> scheduleChunks(List<GraphNode> nodes, DirectiveSet directives, Resolver env) {
		List<GraphNode> order = new ArrayList<>(nodes);
		for (int i = 0; i < order.size(); i++) {
			GraphNode jump = order.get(i);
			if (jump.successors.size() != 1)
				continue;
			GraphNode start = jump.successors.get(0);
			int from = order.indexOf(start);
			if (from <= 0 || from == i + 1 || start.predecessors.size() != 1 || !start.labels.equals(jump.labels))
				continue;
			int to = from;
			while (to + 1 < order.size() && order.get(to).successors.contains(order.get(to + 1))) {
				if (order.get(to).successors.size() != 1 || !order.get(to + 1).labels.equals(jump.labels))
					break;
				to++;
			}
			if (to + 1 < order.size() && order.get(to).successors.contains(order.get(to + 1)))
				continue;
			if (i >= from && i <= to)
				continue;
			List<GraphNode> run = new ArrayList<>(order.subList(from, to + 1));
			order.subList(from, to + 1).clear();
			order.addAll(order.indexOf(jump) + 1, run);
		}
		for (int k = 0; k < order.size(); k++)
			order.get(k).info = new Link(k);
		NodeListUtils.linkNodes(order);
		return order;
	}

	/** The statements in code order, each linked to its neighbours. */
	public static List<GraphNode> schedule(List<GraphNode> nodes) {
		List<GraphNode> order = new ArrayList<>(nodes);
		NodeListUtils.sortAndLink(order);
		return order;
	}
}
