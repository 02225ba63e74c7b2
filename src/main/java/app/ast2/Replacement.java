package app.ast2;

import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.ClassType;
import app.output.CodeWriter;
import java.util.List;
import traversal.TraversalListener;

/**
 * The value a case of a switch expression yields: yield value; (the switch rewrite puts it where
 * a branch's outcome is known).
 */
public class Replacement extends BaseNode {
	public ClassType value;

	public Replacement(Coverage coverage, ClassType value) {
		super(coverage);
		this.value = value;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		return r.write("yield ").apply(value).writeSpace();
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
		return o instanceof Replacement && value.equals(((Replacement) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
