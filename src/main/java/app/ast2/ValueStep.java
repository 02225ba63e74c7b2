/*
 * The shared base for statements built on one expression. Result collection, coverage, listening
 * and rewriting all pass to value alone. Because there are no inner blocks, restoreContext does
 * nothing and setChildren adds only the statement. Subclasses write the text and define equals by
 * their own class plus value, which agrees with the hashCode here.
 */
package app.ast2;

import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.ClassType;
import java.util.List;
import traversal.TraversalListener;

/**
 * A statement made of one expression and no inner statements: the expression statement
 * (FlagStep) and yield (Replacement).
 */
public abstract class ValueStep extends BaseNode {
	public ClassType value;

	protected ValueStep(Coverage coverage, ClassType value) {
		super(coverage);
		this.value = value;
	}

	@Override
	public void onResult(d_2 r) {
		value.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// value is the only part that contributes source coverage.
		return Coverage.merge(this, value);
	}

	@Override
	public void attachListener(TraversalListener l) {
		value.setEnclosing(l);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		// The result of the rewrite replaces value, so subclasses write and compare the new
		// expression.
		value = v.rewriteExpression(value, null, owner, null);
	}

	@Override
	public void restoreContext(Visitor v, NodeStack s) {
	}

	@Override
	public void setChildren(List<Node> r) {
		r.add(this);
	}

	@Override
	public int hashCode() {
		// Every subclass's equals compares value, so hashing value alone keeps equal statements in
		// the same bucket.
		return value.hashCode();
	}
}
