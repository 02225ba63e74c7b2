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
}
