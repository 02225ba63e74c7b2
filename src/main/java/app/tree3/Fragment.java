/*
 * Node tying a source expression to a target element; getSource returns the expression, getOwner
 * the element, and accept calls visitFragment.
 */
package app.tree3;

import nodes.Expression;

public class Fragment implements Node {
	public Fragment(Expression source, Element target) {
		this.source = source;
		this.target = target;
	}
	public Expression source;
	public Element target;

	@Override
	public void accept(Visitor visitor) {
		visitor.visitFragment(this);
	}

	@Override
	public Element getOwner() {
		return this.target;
	}

	@Override
	public Expression getSource() {
		return this.source;
	}
}
