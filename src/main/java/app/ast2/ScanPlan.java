/*
 * Models a return statement, with value null for a return that has no value. Every walker checks
 * for null before touching value. returnType is kept for other code to read but plays no part in
 * writing or equality.
 */
package app.ast2;

import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.model.ClassType;
import app.output.CodeWriter;
import app.typemodel.Type;
import java.util.List;
import java.util.Objects;
import traversal.TraversalListener;

/**
 * The structured return, of value (null for a plain return) as the method's return type.
 */
public class ScanPlan extends BaseNode {
	public ClassType value;
	public final Type returnType;

	public ScanPlan(Coverage coverage) {
		// This makes the plain return: both value and returnType are null.
		this(coverage, null, null);
	}

	public ScanPlan(Coverage coverage, ClassType value, Type returnType) {
		super(coverage);
		this.value = value;
		this.returnType = returnType;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// A plain return is written as "return" plus a space; otherwise "return " is followed by
		// the value.
		if (value == null) return r.write("return").writeSpace();
		return r.write("return ").apply(value).writeSpace();
	}

	@Override
	public void onResult(d_2 r) {
		if (value != null) value.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// With no value there is nothing to merge, so the context coverage is used as it stands.
		return value == null ? context : Coverage.merge(this, value);
	}

	@Override
	public void attachListener(TraversalListener l) {
		if (value != null) value.setEnclosing(l);
	}

	@Override
	public void onEvent(AccessVisitor v) {
		if (value != null) value = v.rewriteExpression(value, null, owner, null);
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
		// Objects.equals lets two plain returns compare equal; returnType is ignored, so returns
		// of equal values under different types are equal.
		return o instanceof ScanPlan && Objects.equals(value, ((ScanPlan) o).value);
	}

	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 for a plain return, which matches the equals above.
		return Objects.hashCode(value);
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		if (!equals(c.current())) return false;
		c.advance();
		return true;
	}
}
