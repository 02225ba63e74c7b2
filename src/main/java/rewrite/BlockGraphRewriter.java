package rewrite;

import analysis.PrioritizedItem;
import analysis.Script;
import app.collect.IntBox;
import app.expr3.ChainNode;
import app.layout.ExecutionContext;
import app.tree7.GraphNode;
import java.util.List;

/**
 * Finds the statements a forward if skips: when the if jumps ahead and everything it passes over
 * is reached only from inside that run, the run is the if's block (INLINE), which the if claims
 * when the structured tree is built (its start binding).
 */
public class BlockGraphRewriter {
	public static void rewriteBlocks(ExecutionContext method, List<GraphNode> nodes, IntBox ids) {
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
		}
	}
}
