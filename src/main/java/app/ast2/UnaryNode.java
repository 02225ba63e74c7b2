package app.ast2;

import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.tree7.FlowNode;

/**
 * Base class for nodes with single operand.
 */
public abstract class UnaryNode extends BaseNode {
	public FlowNode operand;

	public void restoreContext(Visitor v, NodeStack s) {
		operand.applyVisitor(v, s);
	}

	public boolean isVisible() {
		// A unary node is visible exactly when its operand is structured.
		return operand.isStructured();
	}

	public void onResult(d_2 r) {
		// The operand is visited only when the collector's B() returns true; otherwise nothing is
		// reported.
		if (!r.B()) return;
		operand.onResult(r);
	}

	public UnaryNode(Coverage c, FlowNode o) {
		super(c);
		operand = o;
	}
}
