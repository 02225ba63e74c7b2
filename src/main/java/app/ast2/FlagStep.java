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
 * An expression used as a statement.
 */
public class FlagStep extends BaseNode {
	public ClassType value;
	/** Written inside another statement: no separator after it. */
	public final boolean inline;

	public FlagStep(Coverage coverage, ClassType value, boolean inline) {
		super(coverage);
		this.value = value;
		this.inline = inline;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		r.apply(value);
		return inline ? r : r.writeSpace();
	}

	@Override
	public void onResult(d_2 r) {
		value.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		return Coverage.merge(this, value);
	}

	@Override
	public void attachListener(TraversalListener l) {
		value.setEnclosing(l);
	}

	@Override
	public void onEvent(AccessVisitor v) {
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
	public boolean equals(Object o) {
		return o instanceof FlagStep && value.equals(((FlagStep) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		if (!equals(c.current())) return false;
		c.advance();
		return true;
	}
}
