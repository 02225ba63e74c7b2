/*
 * Finds and caches the block around a start statement, with the comparison state kept alongside;
 * each block is computed once per start statement.
 */
package app.graph2;

import analysis.PrioritizedItem;
import app.tree7.GraphNode;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The blocks of statements around a try whose handlers are compared, each found once. */
public class NodeOrder {
	/** The statements the comparison starts from: top of the protected code, base of the handler (or null). */
	public static class State {
		public GraphNode top;
		public GraphNode base;

		public State(GraphNode top, GraphNode base) {
			this.top = top;
			this.base = base;
		}
	}

	public final State state;
	/**
	 * Cache keyed by start statement; blockOf returns an entry found here without walking the
	 * graph again.
	 */
	public final Map<GraphNode, NodeBlock> blocks = new HashMap<>();

	public NodeOrder(State state) {
		this.state = state;
	}

	/**
	 * The statements reached from node by falling through and jumping without leaving its blocks;
	 * valid when nothing outside jumps into them past node.
	 */
	public NodeBlock blockOf(GraphNode node) {
		NodeBlock known = blocks.get(node);
		if (known != null)
			return known;
		Set<PrioritizedItem> labels = node.labels;
		Set<GraphNode> members = new LinkedHashSet<>();
		java.util.ArrayDeque<GraphNode> work = new java.util.ArrayDeque<>();
		work.add(node);
		while (!work.isEmpty()) {
			GraphNode next = work.poll();
			// A statement joins only if it carries every label of the start, so the walk stops at
			// the edge of the start's blocks, and members.add stops revisits. Example: from a
			// start labelled {A}, a successor labelled {A, B} joins but one labelled {} does not.
			if (next.labels.containsAll(labels) && members.add(next))
				work.addAll(next.successors);
		}
		boolean valid = true;
		// A member other than the start with any predecessor outside the set is a side entry,
		// which makes the block invalid.
		for (GraphNode member : members)
			if (member != node && !members.containsAll(member.predecessors))
				valid = false;
		NodeBlock block = new NodeBlock(node, members, valid);
		blocks.put(node, block);
		return block;
	}
}
