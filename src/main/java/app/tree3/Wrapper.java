/*
 * Node wrapping an inner element with a source expression: getTarget returns source and getOwner
 * returns inner, and Branch extends it with an alternative element.
 */
package app.tree3;

import nodes.Expression;

public class Wrapper implements Node {
	public Wrapper(Expression source, Element inner) {
		this.source = source;
		this.inner = inner;
	}
	public Expression source;
	public Element inner;

	@Override
	public boolean isWrapper() {
		return true;
	}

	@Override
	public Element getOwner() {
		return this.inner;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitWrapper(this);
	}

	@Override
	public Expression getTarget() {
		return this.source;
	}
}
