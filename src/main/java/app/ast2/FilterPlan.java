/*
 * Models a throw of the value in type. The value is the only inner part, so result collection,
 * listeners and rewriting all pass through to it. The node adds only itself to a child list and
 * has no blocks for a visitor to enter. Equality and matching look at the thrown value alone.
 */
package app.ast2;

import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.model.ClassType;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.output.CodeWriter;
import java.util.List;
import traversal.TraversalListener;

/**
 * The structured throw of the value in type.
 */
public class FilterPlan extends BaseNode {
	public ClassType type;

	public FilterPlan(Coverage coverage, ClassType type) {
		super(coverage);
		this.type = type;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// The statement ends with writeSpace rather than a separator, like the other
		// single-expression statements.
		return r.write("throw ").apply(type).writeSpace();
	}

	@Override
	public void onResult(d_2 r) {
		type.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.merge(this, type);
	}

	@Override
	public void attachListener(TraversalListener l) {
		type.setEnclosing(l);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		// The rewritten expression replaces type, so later writes and comparisons see the new
		// value.
		type = v.rewriteExpression(type, null, owner, null);
	}

	@Override
	public void restoreContext(Visitor v, NodeStack s) {
	}

	@Override
	public void setChildren(List<Node> r) {
		r.add(this);
	}

	@Override
	public boolean equals(Object o) {
		// Coverage is not compared, so two throws of equal values anywhere are equal; hashCode
		// uses type for the same reason.
		return o instanceof FilterPlan && type.equals(((FilterPlan) o).type);
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		// A cursor node matches only when it is an equal throw, and only then is the cursor
		// advanced.
		if (!equals(c.current())) return false;
		c.advance();
		return true;
	}
}
