/*
 * Shares one body among the subclasses: visitors and the stack go on to the body, and the node
 * lists itself before its body's children.
 */
package app.ast2;

import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.tree7.FlowNode;
import java.util.List;

/**
 * A structured statement with one inner block, body: the switch (TreeStep), the for-each loop
 * (GuardStep) and the synchronized block (OptionalStep). It shows when its body is structured.
 */
public abstract class BodyStep extends BaseNode {
	public FlowNode body;

	protected BodyStep(Coverage coverage, FlowNode body) {
		super(coverage);
		this.body = body;
	}

	@Override
	public void restoreContext(Visitor v, NodeStack s) {
		// Passes the visitor and stack straight to the body.
		body.applyVisitor(v, s);
	}

	@Override
	public void setChildren(List<Node> r) {
		// Adds itself before its body's nodes, so parents precede children in r.
		r.add(this);
		body.addChildren(r);
	}

	@Override
	public boolean isVisible() {
		// Depends only on whether the body is structured.
		return body.isStructured();
	}
}
