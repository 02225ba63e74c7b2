package app.walk;

import app.graph3.NodeStack;
import app.matching.Visitor;
import app.tree7.FlowNode;

/** A statement visitor bound for walking method bodies, each walk with a fresh node stack. */
public class FlowWalker {
	public final Visitor visitor;

	public FlowWalker(Visitor visitor) {
		this.visitor = visitor;
	}

	public void visitWith(FlowNode body) {
		body.applyVisitor(visitor, new NodeStack());
	}
}
