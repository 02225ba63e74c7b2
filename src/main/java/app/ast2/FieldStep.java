/*
 * Models an if statement with an optional else. It writes the condition, the then block and, when
 * needed, the else block. Every walker (result collection, listeners, visitors, child listing)
 * visits expression first, then next, then resolved. The null checks on resolved are what allow a
 * plain if.
 */
package app.ast2;

import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.List;
import traversal.TraversalListener;

/**
 * The structured conditional: when expression holds, next runs; otherwise resolved (the else
 * block) runs when there is one.
 */
public class FieldStep extends BaseNode {
	public Expression expression;
	public FlowNode next;
	public FlowNode resolved;

	public FieldStep(Coverage coverage, Expression expression, FlowNode next) {
		this(coverage, expression, next, null);
	}

	public FieldStep(Coverage coverage, Expression expression, FlowNode next, FlowNode resolved) {
		super(coverage);
		this.expression = expression;
		this.next = next;
		this.resolved = resolved;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		r.write("if (").apply(expression).write(") ");
		// next writes its own block; trimEnd before " else " pulls the else back onto the line
		// where that block ends.
		next.apply(r);
		// An else part whose block holds only no-op statements is left out (it does nothing).
		if (resolved != null && !(resolved.payload instanceof SequenceNode2 && resolved.payload.isReady())) {
			r.trimEnd().write(" else ");
			resolved.apply(r);
		}
		return r;
	}

	@Override
	public void onResult(d_2 r) {
		expression.onResult(r);
		next.onResult(r);
		if (resolved != null) resolved.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// Only the condition adds to the statement's coverage; the branch blocks carry their own.
		return Coverage.merge(this, expression);
	}

	@Override
	public void attachListener(TraversalListener l) {
		expression.setEnclosing(l);
		l.accept(next);
		if (resolved != null) l.accept(resolved);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		// Only the condition is rewritten here; the branches are reached through restoreContext
		// and setChildren.
		expression = v.transformExpression(expression, null, owner, null);
	}

	@Override
	public void restoreContext(Visitor v, NodeStack s) {
		next.applyVisitor(v, s);
		if (resolved != null) resolved.applyVisitor(v, s);
	}

	@Override
	public void setChildren(List<Node> r) {
		r.add(this);
		// The list order is this node, then the then block's nodes, then the else block's nodes.
		next.addChildren(r);
		if (resolved != null) resolved.addChildren(r);
	}

	@Override
	public boolean isVisible() {
		// The if is written only when each branch present is itself structured; one unstructured
		// branch hides the whole statement.
		return next.isStructured() && (resolved == null || resolved.isStructured());
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		Object n = c.current();
		// The match compares the condition alone; the branches are left for the matcher to compare
		// as the cursor moves on past this node.
		if (!(n instanceof FieldStep) || !expression.equals(((FieldStep) n).expression)) return false;
		c.advance();
		return true;
	}
}
