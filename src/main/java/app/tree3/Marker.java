/*
 * Node flagged by isMarker that links a source expression to a target element. getTarget returns
 * the source expression while getOwner returns the target element, so the accessor names and field
 * names cross over.
 */
package app.tree3;

import nodes.Expression;

public class Marker implements Node {
	public Marker(Expression source, Element target) {
		this.source = source;
		this.target = target;
	}
	public Expression source;
	public Element target;

	@Override
	public void accept(Visitor visitor) {
		visitor.visitMarker(this);
	}

	@Override
	public Element getOwner() {
		return this.target;
	}

	@Override
	public Expression getTarget() {
		return this.source;
	}

	@Override
	public boolean isMarker() {
		return true;
	}
}
