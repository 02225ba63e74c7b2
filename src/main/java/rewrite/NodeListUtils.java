/*
 * Gives the list-wide helpers the other passes use: pruning statements, reachability from the
 * first statement or within one block, and sorting by position with next and previous links. The
 * entry is always nodes.get(0), so callers must keep it first.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.tree7.GraphNode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** List-wide steps on a method's flat statements (the first statement is the entry). */
public class NodeListUtils {
	private static final Comparator<GraphNode> BY_POSITION = (a, b) -> a.info.compareTo(b.info);

	/**
	 * The statements still in the method: the entry and every statement something jumps to or
	 * that goes on somewhere, in code order, linked.
	 */
	public static List<GraphNode> filterRoots(List<GraphNode> nodes) {
		List<GraphNode> result = new ArrayList<>(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			GraphNode node = nodes.get(i);
			// Index 0 is kept even with no links, so a method of one statement keeps it.
			if (i == 0 || !node.predecessors.isEmpty() || !node.successors.isEmpty())
				result.add(node);
		}
		sortAndLink(result);
		return result;
	}

	/**
	 * The statements reachable from the entry, in the list's order. With unlink, the unreachable
	 * ones are also taken out of the predecessors of the statements they jumped to.
	 */
	public static List<GraphNode> selectConnected(List<GraphNode> nodes, boolean unlink) {
		// An empty list is returned as it is, not copied.
		if (nodes.isEmpty())
			return nodes;
		Set<GraphNode> reached = new HashSet<>();
		Deque<GraphNode> pending = new ArrayDeque<>();
		pending.push(nodes.get(0));
		while (!pending.isEmpty()) {
			GraphNode node = pending.pop();
			if (!reached.add(node))
				continue;
			for (GraphNode next : node.successors)
				if (!reached.contains(next))
					pending.push(next);
		}
		List<GraphNode> result = new ArrayList<>(reached.size());
		for (GraphNode node : nodes) {
			if (reached.contains(node)) {
				result.add(node);
			} else if (unlink) {
				// Unreachable statements keep their own successor lists; only their targets'
				// predecessor lists are cleaned.
				for (GraphNode next : node.successors)
					next.predecessors.remove(node);
			}
		}
		// The result keeps list order and is relinked but not sorted.
		linkNodes(result);
		return result;
	}

	/**
	 * The statements of a block reachable from start without leaving it: start itself, then
	 * every statement in the block that control reaches from there.
	 */
	public static Set<GraphNode> reachableInBlock(GraphNode start, PrioritizedItem block) {
		Set<GraphNode> reached = new HashSet<>();
		Deque<GraphNode> pending = new ArrayDeque<>();
		// start is included even when it lacks the block label; every other statement added must
		// carry it.
		reached.add(start);
		pending.push(start);
		while (!pending.isEmpty())
			for (GraphNode next : pending.pop().successors)
				if (next.labels.contains(block) && reached.add(next))
					pending.push(next);
		return reached;
	}

	/** Sorts the statements into code order and links each to its neighbours. */
	public static void sortAndLink(List<GraphNode> nodes) {
		// Collections.sort is stable, so statements with equal positions keep their relative
		// order.
		Collections.sort(nodes, BY_POSITION);
		linkNodes(nodes);
	}

	/** Links each statement to the one before and after it in the list. */
	public static void linkNodes(List<GraphNode> nodes) {
		GraphNode previous = null;
		for (GraphNode node : nodes) {
			node.previous = previous;
			if (previous != null)
				previous.next = node;
			previous = node;
		}
		// Clearing the last statement's next leaves no stale link from an earlier order; the first
		// statement's previous is set to null in the loop.
		if (previous != null)
			previous.next = null;
	}
}
