/*
 * Holds the place changed by an increment or decrement and whether it adds or subtracts, shared by
 * both printed forms. Either form can produce the other through getRuntimeRef and getSelectors,
 * and filter matching checks place and kind together. The place is the only mutable field and is
 * replaced when the rewrite visitor maps it. Substitution leaves the node unchanged.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.EqualityChecker;
import analysis.Environment2;
import analysis.RefCollector;
import analysis.RefKind;
import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

/**
 * What the postfix (ColumnRef) and prefix (TableRef) increment or decrement share: the place
 * changed and the kind of change. Two are equal when they are of one form, place and kind.
 */
public abstract class IncrementNode extends GuardedNode {
	public MemberType operand;
	/** PLUS for an increment, MINUS for a decrement. */
	public final BinaryOp kind;

	protected IncrementNode(Coverage context, MemberType operand, BinaryOp kind) {
		super(context, operand.getMetadata());
		this.operand = operand;
		this.kind = kind;
	}

	@Override
	public ColumnRef getRuntimeRef() {
		// Builds a new postfix node on every call. The postfix subclass overrides this to return
		// itself.
		return new ColumnRef(context, operand, kind);
	}

	@Override
	public TableRef getSelectors() {
		return new TableRef(context, operand, kind);
	}

	@Override
	public MemberType getFilter() {
		return operand;
	}

	@Override
	public boolean matchesFilter(MemberType key, BinaryOp op) {
		return operand.equals(key) && kind == op;
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}

	@Override
	public void setEnclosing(RefCollector handler) {
		// The place is both read and written, so it is reported as both.
		handler.collect(operand, RefKind.BOTH);
	}

	@Override
	public ClassType withArguments(AccessVisitor handler, ConstraintMap unresolved, TypeMembers enclosing, AccessMode mode) {
		// The place is always visited in WRITE mode, whatever mode the caller passes, because the
		// change stores to it.
		operand = handler.visitMember(operand, unresolved, enclosing, AccessMode.WRITE);
		return this;
	}

	@Override
	public ClassType substitute(Environment2 types, ConstraintMap unresolved, TypeMembers enclosing) {
		return this;
	}

	@Override
	public void onResult(d_2 consumer) {
		operand.onResult(consumer);
	}

	@Override
	public boolean matches(Object object, EqualityChecker context) {
		if (object == this)
			return true;
		// Comparing exact classes keeps a postfix node and a prefix node on the same place and
		// kind unequal.
		if (object == null || object.getClass() != getClass())
			return false;
		IncrementNode other = (IncrementNode) object;
		return context.equalObjects(kind, other.kind) && context.equalObjects(operand, other.operand);
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (object == null || object.getClass() != getClass())
			return false;
		IncrementNode other = (IncrementNode) object;
		return operand.equals(other.operand) && kind == other.kind;
	}

	@Override
	public int hashCode() {
		// Combines place and kind, the same fields equals compares.
		return operand.hashCode() * 31 + kind.hashCode();
	}
}
