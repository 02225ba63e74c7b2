/*
 * Works on a method's flat statement list around try and loop blocks. collectKeys reads the try
 * blocks off the try statements. rewriteLoops labels each loop body, then either turns the head's
 * test into a while statement, moving its exit code with moveExit, or puts a do-loop statement
 * before the head. dropClosingGoto serves both while paths. Statements, labels and the ids counter
 * change in place.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.expr3.SetTerm;
import app.tree7.GraphNode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Steps over a method's flat statements that concern its try blocks. */
public class GraphRewriter2 {
	/**
	 * The blocks of the method's try statements: a statement inside one may be left by an
	 * exception at any point, so passes that move values across statements leave it alone.
	 */
	public static Set<PrioritizedItem> collectKeys(List<GraphNode> nodes) {
		Set<PrioritizedItem> blocks = new HashSet<>();
		for (GraphNode node : nodes)
			if (node.content instanceof SetTerm)
				blocks.add(((SetTerm) node.content).table.scope);
		return blocks;
	}

	/**
	 * Each jump back in the flow marks a loop: the statements that reach one of the head's latches
	 * without passing the head lie in the loop's block, which the head starts (an existing loop
	 * block of the head is kept, so the pass can run again). The loop gets its loop statement (a
	 * do loop, EmptyNode2, which claims the block when the structured tree is built) right before
	 * the head, where the ways into the loop now go; the jumps back stay jumps. A head that only
	 * tests whether to leave the loop becomes the loop's while statement (OptionalTerm) instead, and
	 * a goto back that ends its body becomes a nop; an if back that ends a do loop's body is its test.
	 */
	public static void rewriteLoops(app.resolve.Resolver env, app.layout.ExecutionContext method, List<GraphNode> nodes,
			app.collect.IntBox ids) {
		for (java.util.Map.Entry<GraphNode, List<GraphNode>> loop : transform.Transforms.backEdges(nodes).entrySet()) {
			GraphNode head = loop.getKey();
			Set<GraphNode> body = transform.Transforms.loopBody(head, loop.getValue());
			List<GraphNode> lead = new java.util.ArrayList<>();
			GraphNode test = head;
			// lead collects the nops the head starts with, up to the first real statement (test).
			// The size cap stops the walk on a cycle made only of nops.
			while (test.content instanceof app.expr3.RootNode && test.successors.size() == 1 && body.contains(test.successors.get(0))
					&& lead.size() < body.size()) {
				lead.add(test);
				test = test.successors.get(0);
			}
			// A return or throw laid out among the body's statements, reached from one of them other
			// than the test, is the loop's too (it reaches no latch).
			int from = nodes.indexOf(head), to = from;
			for (GraphNode latch : loop.getValue())
				to = Math.max(to, nodes.indexOf(latch));
			for (GraphNode node : nodes.subList(from, to))
				if (node.successors.isEmpty() && node.predecessors.size() == 1 && body.contains(node.predecessors.get(0))
						&& node.predecessors.get(0) != test)
					body.add(node);
			// A while made on an earlier run may have been given its closing goto back since.
			if (test.content instanceof app.expr3.OptionalTerm && test == head) {
				dropClosingGoto(body, lead, loop.getValue());
				for (GraphNode node : body)
					if (node != head)
						node.labels.add(((app.expr3.OptionalTerm) test.content).extra);
			}
			if (test.content instanceof app.expr3.OptionalTerm || head.pivot != null && head.pivot.owner != analysis.Script.LOOP)
				continue;
			if (head.pivot == null)
				head.setPivot(new PrioritizedItem(ids.value++, analysis.Script.LOOP));
			PrioritizedItem block = head.pivot;
			for (GraphNode node : body)
				node.labels.add(block);
			boolean started = false;
			for (GraphNode pred : head.predecessors)
				started |= pred.content instanceof app.expr3.EmptyNode2 && ((app.expr3.EmptyNode2) pred.content).input == block;
			// A do-loop statement already in front of the head means an earlier run handled this
			// loop. A head that is the method's first statement gets none either.
			if (started || nodes.get(0) == head)
				continue;
			// The test must jump out of the loop as successor 1 and go on inside it as successor
			// 0, which must not be a lead nop or the test itself.
			if (test.content instanceof app.expr3.ChainNode && test.successors.size() == 2 && body.contains(test.successors.get(0))
					&& !body.contains(test.successors.get(1)) && !lead.contains(test.successors.get(0)) && test.successors.get(0) != test) {
				// The head tests whether to leave the loop: it becomes the while statement (run while
				// the test does not jump out), and the block is the statements after it.
				app.expr3.ChainNode check = (app.expr3.ChainNode) test.content;
				// The condition is kept in toListWrap form. The head's nops and the test lose the
				// block label and any pivot they had.
				test.setValue(new app.expr3.OptionalTerm(check.context, check.chain.toListWrap(), block));
				lead.add(test);
				for (GraphNode node : lead) {
					node.labels.remove(block);
					node.pivot = null;
				}
				dropClosingGoto(body, lead, loop.getValue());
				moveExit(nodes, body, test);
				continue;
			}
			// The do-loop statement carries the head's labels except the loop's own, so it lies in
			// the enclosing blocks but outside the loop.
			Set<PrioritizedItem> outside = new HashSet<>(head.labels);
			outside.remove(block);
			GraphNode start = new GraphNode(outside, new app.expr3.EmptyNode2(app.coverage.Coverage.UNKNOWN, block), head.info.insertBefore());
			// Only entries from outside the body move to the new statement; the back jumps from
			// latches keep going to the head.
			for (GraphNode pred : new java.util.ArrayList<>(head.predecessors)) {
				if (body.contains(pred))
					continue;
				pred.swapSuccessor(head, start);
				head.unlinkPredecessor(pred);
				start.addPredecessor(pred);
			}
			start.addSuccessor(head);
			head.addPredecessor(start);
			nodes.add(nodes.indexOf(head), start);
			// An if that ends the body and jumps back is the do loop's test (the loop goes on while
			// it jumps): it becomes the test the do loop takes its condition from.
			GraphNode last = null;
			for (GraphNode node : body)
				if (last == null || last.info.isBefore(node.info))
					last = node;
			// It must jump back to the head as successor 1 and fall out of the body as successor
			// 0. Its chain is kept as it is, unlike the while test's toListWrap form.
			if (last.content instanceof app.expr3.ChainNode && last.successors.size() == 2 && last.successors.get(1) == head
					&& !body.contains(last.successors.get(0))) {
				app.expr3.ChainNode check = (app.expr3.ChainNode) last.content;
				last.setValue(new app.expr3.OptionalTerm(check.context, check.chain, block));
			}
		}
	}

	/**
	 * The statements the while leaves to, laid out inside the loop's code (dx puts them right
	 * after a test in the body that leaves the loop), go after the loop's last statement, in their
	 * order, when the loop's code holds nothing else; a body statement that went on into them (a
	 * break) reaches them by a goto of its own.
	 */
	private static void moveExit(List<GraphNode> nodes, Set<GraphNode> body, GraphNode test) {
		// exit is where the test jumps and end is the body's last statement. The move happens only
		// when exit is outside the body and lies after test and before end in code order.
		GraphNode exit = test.successors.get(1);
		GraphNode end = null;
		for (GraphNode node : body)
			if (end == null || end.info.isBefore(node.info))
				end = node;
		if (body.contains(exit) || !test.info.isBefore(exit.info) || !exit.info.isBefore(end.info))
			return;
		// Sorting first makes the next links follow code order, which the run walk below relies
		// on.
		NodeListUtils.sortAndLink(nodes);
		List<GraphNode> run = new java.util.ArrayList<>();
		for (GraphNode node = exit; node != null && !body.contains(node) && node.info.isBefore(end.info); node = node.next)
			run.add(node);
		for (GraphNode node : nodes)
			if (test.info.isBefore(node.info) && node.info.isBefore(end.info) && !body.contains(node) && !run.contains(node))
				return;
		for (GraphNode pred : new java.util.ArrayList<>(exit.predecessors)) {
			// A body statement that fell through into exit (successor 0, not already a goto) gets
			// an explicit goto, since exit will no longer follow it.
			if (!body.contains(pred) || pred.successors.get(0) != exit || pred.content.getClass() == app.expr3.ColumnNode.class)
				continue;
			nodes.add(pred.jumpTo(exit));
		}
		// Run statements get positions after end, last first, and the final sort relinks the list.
		for (int k = run.size() - 1; k >= 0; k--)
			run.get(k).info = end.info.insertAfter();
		NodeListUtils.sortAndLink(nodes);
	}

	/**
	 * A goto back that ends a while's body, with no if of the body jumping past it, says nothing
	 * the while loop does not do anyway: it becomes a nop.
	 */
	private static void dropClosingGoto(Set<GraphNode> body, List<GraphNode> lead, List<GraphNode> latches) {
		GraphNode last = null;
		for (GraphNode node : body)
			if (!lead.contains(node) && (last == null || last.info.isBefore(node.info)))
				last = node;
		boolean passed = false;
		// passed is set when some two-way branch in the body jumps to a statement after last; the
		// goto is then kept.
		for (GraphNode node : body)
			passed |= node.content instanceof app.expr3.ChainNode && node.successors.size() == 2
					&& last.info.isBefore(node.successors.get(1).info);
		if (!passed && latches.contains(last) && last.content.getClass() == app.expr3.ColumnNode.class && last.successors.size() == 1)
			last.setValue(new app.expr3.RootNode());
	}
}
