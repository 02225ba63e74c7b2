/*
 * Builds a graph node from one token, keeping the token along with its position.
 */
package app.tree7;

import app.model.ClassNode;
import java.util.HashSet;

/** The statement the translator makes from one token: the token's try blocks and position. */
public class NodeUpdater extends GraphNode {
	/** The token the statement was made from. */
	public final Token source;

	public NodeUpdater(Token source, ClassNode content) {
		// The labels are copied into a new HashSet, so duplicates drop out and later changes to
		// the token's list do not reach the node.
		super(new HashSet<>(source.labels), content, source.instruction);
		this.source = source;
	}
}
