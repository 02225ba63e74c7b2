/*
 * Drops try-block labels from nops whose neighbour lies outside that try block, but keeps the
 * label a nop starts (its pivot). The first pass walks backwards, so a trimmed nop becomes the
 * outside neighbour of the one before it; the second pass walks forwards for the same reason.
 */
package rewrite;

import analysis.PrioritizedItem;
import analysis.Script;
import app.expr3.RootNode;
import app.tree7.GraphNode;
import java.util.ArrayList;
import java.util.List;

/** Trims try blocks to the statements that do something. */
public class TreeRewriter {

	/** Nops at the end of a try block leave it. */
	public static void rewriteFirstPass(List<GraphNode> nodes) {
		// Example: S, N1 and N2 lie in T and X does not; N2 loses T first, then N1.
		for (int i = nodes.size() - 1; i >= 0; i--)
			trim(nodes.get(i), i + 1 < nodes.size() ? nodes.get(i + 1) : null);
	}

	/** Nops at the start of a try block leave it. */
	public static void rewriteSecondPass(List<GraphNode> nodes) {
		for (int i = 0; i < nodes.size(); i++)
			trim(nodes.get(i), i > 0 ? nodes.get(i - 1) : null);
	}

	/** A nop leaves each try block its neighbour on that side is not in. */
	private static void trim(GraphNode node, GraphNode neighbour) {
		if (!(node.content instanceof RootNode))
			return;
		for (PrioritizedItem label : new ArrayList<>(node.labels))
			if (label.owner == Script.TRY && (neighbour == null || !neighbour.labels.contains(label)) && label != node.pivot)
				node.labels.remove(label);
	}
}
