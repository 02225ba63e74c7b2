/*
 * Reorders a method's flat statements in two passes, then renumbers them and relinks their
 * neighbours. The first pass pulls a run that has one jump into it up behind that jump; the second
 * moves a run ending in a goto back to a join ahead of that join, giving the statement before the
 * join a new goto. Both passes work on a copy, so the caller's list keeps its order.
 */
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
			// Only a statement with a single way on can have its target moved behind it.
			if (jump.successors.size() != 1)
				continue;
			GraphNode start = jump.successors.get(0);
			int from = order.indexOf(start);
			// Skipped when the target is the first statement or absent (-1), already follows
			// directly, is reached from elsewhere too, or lies in other blocks.
			if (from <= 0 || from == i + 1 || start.predecessors.size() != 1 || !start.labels.equals(jump.labels))
				continue;
			int to = from;
			// Grows the run while each statement has one successor and falls into the next, which
			// lies in the same blocks.
			while (to + 1 < order.size() && order.get(to).successors.contains(order.get(to + 1))) {
				if (order.get(to).successors.size() != 1 || !order.get(to + 1).labels.equals(jump.labels))
					break;
				to++;
			}
			// A run whose last statement still falls into the next one cannot move without losing
			// that fall-through.
			if (to + 1 < order.size() && order.get(to).successors.contains(order.get(to + 1)))
				continue;
			// A jump inside its own run would move with it.
			if (i >= from && i <= to)
				continue;
			List<GraphNode> run = new ArrayList<>(order.subList(from, to + 1));
			order.subList(from, to + 1).clear();
			// Example: with the jump at 2 and a run at 6 to 7, the run is reinserted at 3, and the
			// loop goes on at the run's first statement.
			order.addAll(order.indexOf(jump) + 1, run);
		}
		// A run that only one earlier statement jumps to and that ends in a goto back to a
		// statement the one before it falls into (an else laid out after the code it joins, a case
		// after the code a switch's default falls into, or a catch after the code that follows its
		// try: the one before ends the try block, a block more than the catch lies in) is put right
		// before that statement, which the one before now reaches by a goto of its own.
		for (int i = 1; i < order.size(); i++) {
			GraphNode start = order.get(i);
			// Needs one predecessor that is not the statement just before it, so nothing falls
			// into the run.
			if (start.predecessors.size() != 1 || order.get(i - 1).successors.contains(start))
				continue;
			// The run goes on while what follows is reached only from inside it (an else if chain's
			// ifs and their blocks), and leaves only for the join.
			int to = i;
			while (to + 1 < order.size() && !order.get(to + 1).predecessors.isEmpty()
					&& order.subList(i, to + 1).containsAll(order.get(to + 1).predecessors))
				to++;
			GraphNode last = order.get(to);
			// The run must end in a goto (exactly ColumnNode) with one target.
			if (last.content.getClass() != app.expr3.ColumnNode.class || last.successors.size() != 1)
				continue;
			GraphNode join = last.successors.get(0);
			boolean shut = true;
			for (GraphNode node : order.subList(i, to + 1))
				for (GraphNode next : node.successors)
					shut &= next == join || order.subList(i, to + 1).contains(next);
			// Any exit other than the join keeps the run where it is.
			if (!shut)
				continue;
			int at = order.indexOf(join);
			// The join must lie before the run, and so must the run's one predecessor.
			if (at <= 0 || at >= i || order.indexOf(start.predecessors.get(0)) >= at)
				continue;
			GraphNode before = order.get(at - 1);
			if (before.successors.isEmpty() || before.successors.get(0) != join || !before.labels.equals(start.labels) && !(start.content instanceof app.expr3.SelectTerm)
					|| !join.labels.equals(start.labels) || !last.labels.equals(start.labels))
				continue;
			// jumpTo points before at a new goto instead of the join; the goto then goes at the
			// join's place, giving before, goto, run, join.
			GraphNode jump = before.jumpTo(join);
			List<GraphNode> run = new ArrayList<>(order.subList(i, to + 1));
			order.subList(i, to + 1).clear();
			order.addAll(at, run);
			order.add(at, jump);
		}
		// Positions are given afresh in the new order.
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
