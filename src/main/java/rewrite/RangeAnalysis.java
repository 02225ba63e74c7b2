/*
 * Gives a nop the labels of its neighbours when both neighbours carry the same labels and the
 * nop's labels are a strict subset of theirs.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.expr3.RootNode;
import app.tree7.GraphNode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Closes gaps in block ranges: a nop between two statements in the same blocks, itself outside
 * some of them, joins those blocks, so a range is not cut in two by a statement that does nothing.
 */
public class RangeAnalysis {
	public static void mergeCompatible(List<GraphNode> nodes) {
		// The loop starts at 1 and stops before the last statement, because both neighbours are
		// needed.
		for (int i = 1; i + 1 < nodes.size(); i++) {
			GraphNode node = nodes.get(i);
			Set<PrioritizedItem> before = nodes.get(i - 1).labels;
			if (!(node.content instanceof RootNode) || !before.equals(nodes.get(i + 1).labels))
				continue;
			Set<PrioritizedItem> missing = new HashSet<>(before);
			missing.removeAll(node.labels);
			// Example: the neighbours have {A, B} and the nop has {A}, so missing is {B} and the
			// nop gets {A, B}; a nop that also has C is left alone.
			if (!missing.isEmpty() && before.containsAll(node.labels))
				node.labels.addAll(missing);
		}
	}
}
