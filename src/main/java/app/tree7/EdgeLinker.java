/*
 * Filled by the translator through links, then joined once by linkAll, so the statement graph
 * follows the token graph edge for edge, in the tokens' insertion order.
 */
package app.tree7;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the statement the translator makes for each token and, once every token is
 * translated, joins the statements as their tokens are joined.
 */
public class EdgeLinker<T extends GraphNode> {
	/** The statement of each translated token. */
	public final Map<Token, T> links = new LinkedHashMap<>();

	/** Gives each statement the statements of its token's successors, both ways. */
	public void linkAll() {
		for (Map.Entry<Token, T> entry : links.entrySet()) {
			T node = entry.getValue();
			for (Token next : entry.getKey().successors) {
				T target = links.get(next);
				// A successor token with no statement gets no edge.
				if (target == null)
					continue;
				node.addSuccessor(target);
				target.addPredecessor(node);
			}
		}
	}
}
