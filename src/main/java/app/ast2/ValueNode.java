/*
 * Abstract base for nodes that expose a PrioritizedItem through getValue, passing their coverage
 * straight to BaseNode.
 */
package app.ast2;

import analysis.PrioritizedItem;
import app.coverage.Coverage;

public abstract class ValueNode extends BaseNode {
	public abstract PrioritizedItem getValue();

	public ValueNode(Coverage c) {
		super(c);
	}
}
