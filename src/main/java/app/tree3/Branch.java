/*
 * Wrapper node with a second element: source and inner come from Wrapper, while getNext returns
 * the alternative element instead of Element's default Empty.INSTANCE.
 */
package app.tree3;

import nodes.Expression;

public class Branch extends Wrapper {
	public Branch(Expression source, Element inner, Element alternative) {
		super(source, inner);
		this.alternative = alternative;
	}
	public Element alternative;

	@Override
	public Element getNext() {
		return this.alternative;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitBranch(this);
	}
}
