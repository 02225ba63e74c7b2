/*
 * Tree node pairing a target expression with the value assigned to it; getTarget returns the
 * target and accept calls visitAssignment.
 */
package app.tree3;

import nodes.Expression;

public class Assignment implements Node {
	public Assignment(Expression target, Expression value) {
		this.target = target;
		this.value = value;
	}
	public Expression target;
	public Expression value;

	@Override
	public Expression getTarget() {
		return this.target;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitAssignment(this);
	}
}
