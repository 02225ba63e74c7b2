/*
 * Runs four passes over the flat statements in a fixed order, each adding block labels. Try blocks
 * are widened over trailing statements that lead to a goto joining a handler's path. Each catch
 * gets a TRY block of what only its handler reaches. Catches that repeat a finally body are folded
 * using those blocks. Last, forward ifs get INLINE and ELSE blocks. New ids come from the shared
 * counter ids, and reach does every reachability walk.
 */
package rewrite;

import analysis.PrioritizedItem;
import analysis.Script;
import app.collect.IntBox;
import app.expr3.ChainNode;
import app.expr3.ColumnNode;
import app.coverage.Coverage;
import app.expr.RefNode;
import app.expr3.BinaryTerm;
import app.expr3.NullNode;
import app.expr3.SelectTerm;
import app.expr3.SetTerm;
import app.expr3.UnaryNode;
import app.model.ClassType;
import app.typemodel.Defaults;
import app.layout.ExecutionContext;
import app.tree7.GraphNode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import resolver.DependencyNode;

/**
 * Finds the statements a forward if skips: when the if jumps ahead and everything it passes over
 * is reached only from inside that run, the run is the if's block (INLINE), which the if claims
 * when the structured tree is built (its start binding). Also finds each catch's body: what its
 * handler entry reaches that the try's normal path does not, which the catch statement claims
 * (SelectTerm.extra), and turns a catch that only runs a copy of the finally body back into the
 * try's finally (foldFinally).
 */
public class BlockGraphRewriter {
	public static void rewriteBlocks(ExecutionContext method, List<GraphNode> nodes, IntBox ids) {
		// dx ranges cover only the statements that may throw: those after a try block's last one
		// that only it goes on to, up to a goto to where a handler also goes, are the try block's.
		for (GraphNode start : nodes) {
			if (!(start.content instanceof SetTerm))
				continue;
			PrioritizedItem block = ((SetTerm) start.content).table.scope;
			GraphNode last = start;
			while (last.next != null && last.next.labels.contains(block))
				last = last.next;
			Set<GraphNode> handled = new HashSet<>();
			// Successors from index 1 are the handlers; handled is everything they reach, the try
			// start excluded.
			for (int k = 1; k < start.successors.size(); k++)
				reach(start.successors.get(k), start, handled);
			List<GraphNode> run = new ArrayList<>();
			// The run is a straight line after last: each statement has one successor and, as its
			// only predecessor, the statement just before it.
			for (GraphNode node = last.next; node != null && node.successors.size() == 1 && node.predecessors.size() == 1
					&& node.predecessors.get(0) == (run.isEmpty() ? last : run.get(run.size() - 1)); node = node.next)
				run.add(node);
			// The run is cut back until it ends in a plain goto (exactly ColumnNode) into handled,
			// and that goto stays out. For last, A, B, goto X with X reached from a handler, A and
			// B join the block. With no such goto, nothing joins.
			while (!run.isEmpty() && (run.get(run.size() - 1).content.getClass() != ColumnNode.class || !handled.contains(run.get(run.size() - 1).successors.get(0))))
				run.remove(run.size() - 1);
			for (int k = 0; k + 1 < run.size(); k++)
				run.get(k).labels.add(block);
		}
		for (GraphNode handler : nodes) {
			if (!(handler.content instanceof SelectTerm) || ((SelectTerm) handler.content).extra != null || handler.successors.size() != 1)
				continue;
			Set<GraphNode> normal = new HashSet<>();
			// normal is what the try's non-catch successors reach, stopping at this handler.
			// Because reach skips statements already in the set, shared paths are walked once.
			for (GraphNode entry : handler.predecessors)
				for (GraphNode next : entry.successors)
					if (!(next.content instanceof SelectTerm))
						reach(next, handler, normal);
			Set<GraphNode> body = new LinkedHashSet<>();
			reach(handler.successors.get(0), handler, body);
			body.removeAll(normal);
			// A handler whose first statement is also on the normal path has no body of its own
			// and gets no block.
			if (!body.contains(handler.successors.get(0)))
				continue;
			PrioritizedItem block = new PrioritizedItem(ids.value++, Script.TRY);
			((SelectTerm) handler.content).extra = block;
			for (GraphNode node : body)
				node.labels.add(block);
		}
		for (GraphNode start : nodes)
			if (start.content instanceof SetTerm)
				foldFinally(start, nodes);
		for (int i = 0; i < nodes.size(); i++) {
			GraphNode branch = nodes.get(i);
			if (!(branch.content instanceof ChainNode) || branch.successors.size() != 2 || ((ChainNode) branch.content).startBinding != null)
				continue;
			// With the branch at index 3 falling through to 4 and jumping to 7, statements 4 to 6
			// form the candidate block.
			int end = nodes.indexOf(branch.successors.get(1));
			if (end <= i + 1 || branch.successors.get(0) != nodes.get(i + 1))
				continue;
			boolean closed = true;
			// Closed means every predecessor of a candidate statement is the branch or lies
			// strictly between i and end.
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
			// In a block that ends before the goto's target (an if/else nested in an if's block, both
			// leaving for the outer join), the else ends before the goto that block ends in.
			int target = nodes.indexOf(jump.successors.get(0)), stop = end;
			// stop halts at the first statement missing one of the branch's labels, or at the
			// goto's target.
			while (stop < target && nodes.get(stop).labels.containsAll(branch.labels))
				stop++;
			// The else ends at stop - 1 when that statement is a goto to the same target with at
			// least one statement before it; otherwise it ends at the goto's target. A block 4 to
			// 6 ending in goto 10 gives an else of 7 to 9.
			int join = stop > end + 1 && stop < target && nodes.get(stop - 1).content.getClass() == ColumnNode.class
					&& nodes.get(stop - 1).successors.get(0) == jump.successors.get(0) ? stop - 1 : target;
			// The else must be closed in the same way as the if block, over end to join - 1; a
			// goto backwards gives join <= end and no else.
			for (int k = end; k < join && closed; k++)
				for (GraphNode pred : nodes.get(k).predecessors)
					if (pred != branch && (nodes.indexOf(pred) < end || nodes.indexOf(pred) >= join))
						closed = false;
			// A goto out of a loop the if lies in (a break) does not lead where the else ends.
			if (join <= end || !closed || branch.labels.stream().anyMatch(l -> l.owner.active && !nodes.get(join).labels.contains(l)))
				continue;
			PrioritizedItem other = new PrioritizedItem(ids.value++, Script.ELSE);
			((ChainNode) branch.content).endBinding = other;
			for (int k = end; k < join; k++)
				nodes.get(k).labels.add(other);
		}
	}

	/**
	 * A catch of Throwable of the try whose body keeps what it caught, runs some statements and
	 * throws it again is the try's finally: the copies of those statements where the way leaves the
	 * try block or one of its other catches become nops, and the catch becomes the finally
	 * statement (expr3.NullNode) over its body, whose keeping and throwing again become nops.
	 */
	private static void foldFinally(GraphNode start, List<GraphNode> nodes) {
		PrioritizedItem tried = ((SetTerm) start.content).table.scope;
		Set<PrioritizedItem> ways = new HashSet<>();
		// ways starts with the try's block and each catch body block; the chosen candidate's own
		// block is removed again.
		ways.add(tried);
		GraphNode handler = null;
		for (GraphNode next : start.successors) {
			if (!(next.content instanceof SelectTerm) || ((SelectTerm) next.content).extra == null)
				continue;
			ways.add(((SelectTerm) next.content).extra);
			boolean all = true;
			// A catch is a candidate when every class it catches has Defaults.LOCAL_TYPE's
			// qualified name; with several, the last in successor order wins.
			for (DependencyNode.Edge edge : ((SelectTerm) next.content).columns)
				all &= edge.node.qualifiedName.equals(Defaults.LOCAL_TYPE.qualifiedName);
			if (all)
				handler = next;
		}
		if (handler == null)
			return;
		PrioritizedItem block = ((SelectTerm) handler.content).extra;
		ways.remove(block);
		List<GraphNode> body = new ArrayList<>();
		for (GraphNode node : nodes)
			if (node.labels.contains(block))
				body.add(node);
		// The body must start with a keep (BinaryTerm), end with exactly a UnaryNode, and hold at
		// least one statement between them.
		if (body.size() < 3 || !(body.get(0).content instanceof BinaryTerm) || body.get(body.size() - 1).content.getClass() != UnaryNode.class)
			return;
		BinaryTerm kept = (BinaryTerm) body.get(0).content;
		ClassType thrown = ((UnaryNode) body.get(body.size() - 1).content).operand;
		// The kept value must refer to the very value the catch received, and the thrown operand
		// to the same target the keep wrote.
		if (!(kept.value instanceof RefNode) || ((RefNode) kept.value).ref != ((SelectTerm) handler.content).source
				|| !(thrown instanceof RefNode) || !((RefNode) thrown).ref.equals(kept.key))
			return;
		List<GraphNode> statements = body.subList(1, body.size() - 1);
		List<GraphNode> copies = new ArrayList<>();
		for (GraphNode node : nodes) {
			if (node.labels.contains(block) || node.labels.contains(tried))
				continue;
			// A statement outside the try and this catch is on a way out when a predecessor is in
			// the try or it lies in another catch's body.
			boolean leaving = false;
			for (GraphNode pred : node.predecessors)
				leaving |= pred.labels.contains(tried);
			for (PrioritizedItem label : node.labels)
				leaving |= ways.contains(label);
			List<GraphNode> copy = new ArrayList<>();
			GraphNode at = node;
			// From node, each statement along single successors must equal the next finally
			// statement in content. Only a match of all of them is taken, so for X, Y it needs X
			// followed by Y.
			for (GraphNode statement : statements) {
				if (at == null || !at.content.equals(statement.content))
					break;
				copy.add(at);
				at = at.successors.size() == 1 ? at.successors.get(0) : null;
			}
			if (leaving && copy.size() == statements.size())
				copies.addAll(copy);
		}
		// With no copy on a way out, the statements run only when something was thrown: no finally.
		// A handler that several tries go to (a range dx split) is the finally of the first only.
		if (copies.isEmpty() || handler.predecessors.get(0) != start)
			return;
		for (GraphNode copy : copies)
			copy.clear();
		handler.setValue(new NullNode(Coverage.UNKNOWN, block));
		body.get(0).clear();
		body.get(body.size() - 1).clear();
	}

	/** Adds to seen what start reaches without passing stop. */
	private static void reach(GraphNode start, GraphNode stop, Set<GraphNode> seen) {
		// Depth-first. A statement already in seen is not followed again, so seen bounds the walk
		// as well as collecting it, and stop is never added.
		Deque<GraphNode> work = new ArrayDeque<>();
		work.push(start);
		while (!work.isEmpty()) {
			GraphNode node = work.pop();
			if (node != stop && seen.add(node))
				work.addAll(node.successors);
		}
	}
}
