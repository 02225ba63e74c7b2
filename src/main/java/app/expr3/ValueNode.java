/*
 * Base for BaseNode subclasses that must say whether they are ordered and expose an ExpressionNode
 * body; JoinNode answers true and returns its right side.
 */
package app.expr3;

import app.coverage.Coverage;
import app.expr.ExpressionNode;

public abstract class ValueNode extends BaseNode {
	public ValueNode(Coverage context) {
		super(context);
	}

	public abstract boolean isOrdered();

	public abstract ExpressionNode getBody();
}
