/*
 * A list of nodes that is itself an Element, so a run of nodes can stand wherever one element is
 * expected; accept calls visitSequence.
 */
package app.tree3;

import java.util.List;

import app.util7.ItemList;

public class Sequence extends ItemList<Node> implements Element {
	@Override
	public boolean isSequence() {
		return true;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitSequence(this);
	}

	public Sequence(List<Node> list) {
		super(list);
	}

	public Sequence() {}
}
