package rewrite;

import analysis.PrioritizedItem;
import analysis.Script;
import app.collect.IntBox;
import app.expr3.ChainNode;
import app.expr3.ColumnNode;
import app.expr3.SelectTerm;
import app.layout.ExecutionContext;
import app.tree7.GraphNode;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the statements a forward if skips: when the if jumps ahead and everything it passes over
 * is reached only from inside that run, the run is the if's block (INLINE), which the if claims
 * when the structured tree is built (its start binding). Also finds each catch's body: what its
 * handler entry reaches that the try's normal path does not, which the catch statement claims
 * (SelectTerm.extra).
 */
public class BlockGraphRewriter {
	public static void rewriteBlocks(ExecutionContext method, List<GraphNode> nodes, IntBox ids) {
		for (GraphNode handler : nodes) {
			if (!(handler.content instanceof SelectTerm) || ((SelectTerm) handler.content).extra != null || handler.successors.size() != 1)
				continue;
			Set<GraphNode> normal = new HashSet<>();
			for (GraphNode entry : handler.predecessors)
				for (GraphNode next : entry.successors)
					if (!(next.content instanceof SelectTerm))
						reach(next, handler, normal);
			Set<GraphNode> body = new LinkedHashSet<>();
			reach(handler.successors.get(0), handler, body);
			body.removeAll(normal);
			if (!body.contains(handler.successors.get(0)))
				continue;
			PrioritizedItem block = new PrioritizedItem(ids.value++, Script.TRY);
			((SelectTerm) handler.content).extra = block;
			for (GraphNode node : body)
				node.labels.add(block);
		}
		for (int i = 0; i < nodes.size(); i++) {
			GraphNode branch = nodes.get(i);
			if (!(branch.content instanceof ChainNode) || branch.successors.size() != 2 || ((ChainNode) branch.content).startBinding != null)
				continue;
			int end = nodes.indexOf(branch.successors.get(1));
			if (end <= i + 1 || branch.successors.get(0) != nodes.get(i + 1))
				continue;
			boolean closed = true;
			for (int k = i + 1; k < end && closed; k++)
				for (GraphNode pred : nodes.get(k).predecessors)
					if (pred != branch && (nodes.indexOf(pred) <= i || nodes.indexOf(pred) >= end))
						closed = false;
			if (!closed)
				continue;
			PrioritizedItem block = new PrioritizedItem(ids.value++, Script.INLINE);
			if (branch.pivot == null)
				branch.setPivot(block);
			((ChainNode) branch.content).startBinding = block;
			for (int k = i + 1; k < end; k++)
				nodes.get(k).labels.add(block);
			// A block that ends in a goto forward past the if's target leaves an else: the
			// statements from the target up to where the goto leads, when only reached from there.
			GraphNode jump = nodes.get(end - 1);
			if (jump.content.getClass() != ColumnNode.class || jump.successors.size() != 1)
				continue;
			int join = nodes.indexOf(jump.successors.get(0));
			for (int k = end; k < join && closed; k++)
				for (GraphNode pred : nodes.get(k).predecessors)
					if (pred != branch && (nodes.indexOf(pred) < end || nodes.indexOf(pred) >= join))
						closed = false;
			if (join <= end || !closed)
				continue;
			PrioritizedItem other = new PrioritizedItem(ids.value++, Script.ELSE);
			((ChainNode) branch.content).endBinding = other;
			for (int k = end; k < join; k++)
				nodes.get(k).labels.add(other);
		}
	}

	/** Adds to seen what start reaches without passing stop. */
	private static void reach(GraphNode start, GraphNode stop, Set<GraphNode> seen) {
		Deque<GraphNode> work = new ArrayDeque<>();
		work.push(start);
		while (!work.isEmpty()) {
			GraphNode node = work.pop();
			if (node != stop && seen.add(node))
				work.addAll(node.successors);
		}
	}
}
