/*
 * Adds an optional qualifier expression and a name item, returned by getSource, to a node with one
 * operand. Listeners see the qualifier before the operand, an access visitor may replace the
 * qualifier through transformExpression, and the qualifier reports its results before the operand
 * does.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.tree7.FlowNode;
import app.config.ResultListener;
import app.model.ClassType;
import app.access.AccessVisitor;
import traversal.TraversalListener;
import java.util.List;
import java.util.Objects;

/**
 * Base class for nodes with qualifier.
 */
public abstract class QualifiedNode extends UnaryNode {
	public void attachListener(TraversalListener l) {
		{ ClassType it = qualifier; if (it != null) it.setEnclosing(l); };
		l.accept(operand);
	}

	public void onEvent(AccessVisitor r) {
		// The visitor receives this node's owner; a null qualifier stays null and is not passed
		// on.
		if (qualifier != null) qualifier = r.transformExpression(qualifier, null, owner, null);
	}

	public void onResult(d_2 r) {
		ResultListener q = qualifier;
		Objects.requireNonNull(r);
		if (q != null) q.onResult(r);
		// UnaryNode visits the operand only when r.B() is true, but the qualifier above reports in
		// every case.
		super.onResult(r);
	}

	public void setChildren(List<Node> r) {
		// Only this node and the operand's children are added; the qualifier is not.
		r.add(this);
		operand.addChildren(r);
	}

	public boolean isDirty() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	public PrioritizedItem getSource() {
		return name;
	}

	public boolean isChecked() {
		return true;
	}

	public final PrioritizedItem name;
	public Expression qualifier;

	public QualifiedNode(Coverage c, Expression q, PrioritizedItem n, FlowNode o) {
		super(c, o);
		qualifier = q;
		name = n;
	}
}
