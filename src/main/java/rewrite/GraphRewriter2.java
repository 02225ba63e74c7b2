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
	 * Each jump back marks a loop: the statements from its target up to the last statement that
	 * jumps back to it lie in the loop's block, which the target starts (an existing loop block of
	 * the target is kept, so the pass can run again).
	 */
	public static void rewriteLoops(app.resolve.Resolver env, app.layout.ExecutionContext method, List<GraphNode> nodes,
			app.collect.IntBox ids) {
		for (GraphNode head : nodes) {
			GraphNode last = null;
			for (GraphNode pred : head.predecessors)
				if (!pred.info.isBefore(head.info) && (last == null || last.info.isBefore(pred.info)))
					last = pred;
			if (last == null || (head.pivot != null && head.pivot.owner != analysis.Script.LOOP))
				continue;
			if (head.pivot == null)
				head.setPivot(new PrioritizedItem(ids.value++, analysis.Script.LOOP));
			for (GraphNode node : nodes)
				if (!node.info.isBefore(head.info) && !last.info.isBefore(node.info))
					node.labels.add(head.pivot);
		}
	}
}
