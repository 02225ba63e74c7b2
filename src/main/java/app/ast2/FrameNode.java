/*
 * Models the finally part of a try: the keyword and then the claimed block. It has no expression
 * of its own, so rewriting does nothing and listeners go straight into the body.
 */
package app.ast2;

import app.access.AccessVisitor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.List;
import traversal.TraversalListener;

/**
 * The block that an unstructured finally (KindNode kind 1, the flat form's expr3.NullNode) claimed:
 * the try's finally, written as finally and its body.
 */
public class FrameNode extends UnaryNode {
	public FrameNode(FlowNode body) {
		// There is no source coverage of its own, so getCoverage hands back this context value as
		// it stands.
		super(Coverage.UNKNOWN, body);
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		r.writeToken("finally").writeChar(' ');
		return operand.apply(r);
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}

	@Override
	public void attachListener(TraversalListener l) {
		l.accept(operand);
	}

	@Override
	public void onEvent(AccessVisitor v) {
	}

	@Override
	public void setChildren(List<Node> r) {
		r.add(this);
		// The finally node comes before the nodes of its body in the list.
		operand.addChildren(r);
	}
}
