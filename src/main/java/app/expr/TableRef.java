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
import app.model7.CopyContext;
import app.output.CodeWriter;
import text.codec.Order;

/**
 * A prefix increment or decrement (++x, --x): the value is the one after the change.
 */
public class TableRef extends GuardedNode {
	public MemberType operand;
	/** PLUS for an increment, MINUS for a decrement. */
	public final BinaryOp kind;

	public TableRef(Coverage context, MemberType operand, BinaryOp kind) {
		super(context, operand.getMetadata());
		this.operand = operand;
		this.kind = kind;
	}

	@Override
	public ColumnRef getRuntimeRef() {
		return new ColumnRef(context, operand, kind);
	}

	@Override
	public TableRef getSelectors() {
		return this;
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
	public Order getStyle() {
		return Order.UNARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		writer.writeToken(kind.symbol + kind.symbol);
		writer.apply(operand);
		return writer;
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}

	@Override
	public void setEnclosing(RefCollector handler) {
		handler.collect(operand, RefKind.BOTH);
	}

	@Override
	public ClassType withArguments(AccessVisitor handler, ConstraintMap unresolved, TypeMembers enclosing, AccessMode mode) {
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
		if (!(object instanceof TableRef))
			return false;
		TableRef other = (TableRef) object;
		return context.equalObjects(kind, other.kind) && context.equalObjects(operand, other.operand);
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof TableRef))
			return false;
		TableRef other = (TableRef) object;
		return operand.equals(other.operand) && kind == other.kind;
	}

	@Override
	public int hashCode() {
		return operand.hashCode() * 31 + kind.hashCode();
	}

	@Override
	public ClassType copy(CopyContext handler) {
		return new TableRef(context, handler.mapTarget(operand), kind);
	}
}
