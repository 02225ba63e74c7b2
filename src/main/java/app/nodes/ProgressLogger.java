/*
 * Wraps one MemberType as a tree node. It prints the type and a trailing space, forwards onResult
 * to the type and lists the type as its only child. It matches a cursor value only when that value
 * is an equal node. The listener, visitor and context hooks do nothing.
 */
package app.nodes;

import androidx.activity.result.d_2;
import app.access.AccessVisitor;
import app.ast2.BaseNode;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.model.MemberType;
import app.output.CodeWriter;
import java.util.List;
import java.util.Objects;
import traversal.TraversalListener;

/**
 * The declaration of a local without a value: its type and name.
 */
public class ProgressLogger extends BaseNode {
	public MemberType value;

	public ProgressLogger(MemberType value) {
		super(Coverage.UNKNOWN);
		this.value = value;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		return MemberType.TypeWriter.writeType(r, value).writeSpace();
	}

	@Override
	public void onResult(d_2 r) {
		value.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}

	@Override
	public void attachListener(TraversalListener l) {
	}

	@Override
	public void onEvent(AccessVisitor v) {
	}

	@Override
	public void restoreContext(Visitor v, NodeStack s) {
	}

	@Override
	public void setChildren(List<Node> r) {
		// Adds this node, not its type, to the caller's list.
		r.add(this);
	}

	@Override
	public List<MemberType> getChildren() {
		return List.of(value);
	}

	@Override
	public boolean equals(Object o) {
		// Only the type takes part, so nodes with equal types are equal and hash alike.
		return o instanceof ProgressLogger && Objects.equals(value, ((ProgressLogger) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		// The cursor moves only on a match and is left in place otherwise.
		if (!equals(c.current())) return false;
		c.advance();
		return true;
	}
}
