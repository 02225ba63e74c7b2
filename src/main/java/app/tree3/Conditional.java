/*
 * Node pairing a test expression with a body element; getTarget yields the test, getOwner yields
 * the body, and accept calls visitConditional.
 */
package app.tree3;

import nodes.Expression;

public class Conditional implements Node {
	public Conditional(Expression test, Element body) {
		this.test = test;
		this.body = body;
	}
	public Expression test;
	public Element body;

	@Override
	public Element getOwner() {
		return this.body;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitConditional(this);
	}

	@Override
	public Expression getTarget() {
		return this.test;
	}
}
