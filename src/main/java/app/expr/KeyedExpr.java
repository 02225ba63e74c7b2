/*
 * Models an operator applied to a member with a value on the right, written at assignment
 * precedence. The member's metadata is given to the superclass at construction. withArguments,
 * substitute and copy then replace the member and value fields. matchesFilter recognises the form
 * whose value is the constant 1 under a given operator.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.EqualityChecker;
import analysis.Environment2;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.config.Collation;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.fold.Literal;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import text.codec.Order;

/**
 * Applies an operator to a member with a right-hand value.
 */
public class KeyedExpr extends GuardedNode {

	/**
	 * Member the operator is applied to.
	 */
	public MemberType operand;

	/**
	 * Operator applied to the member.
	 */
	public final BinaryOp kind;

	/**
	 * Right-hand operand.
	 */
	public ClassType value;

	public KeyedExpr(Coverage source, MemberType operand, ClassType value, BinaryOp kind) {
		// operand must be non-null, because its metadata is read before the field is set.
		super(source, operand.getMetadata());
		this.operand = operand;
		this.kind = kind;
		this.value = value;
	}

	@Override
	public void setEnclosing(RefCollector handler) {
		// Only the value is passed to the collector; the member operand is not.
		value.setEnclosing(handler);
	}

	@Override
	public MemberType getFilter() {
		return operand;
	}

	/**
	 * The value is compared with equals against a fresh constant, so an expression that merely
	 * folds to 1, such as a BinaryExpr, does not match.
	 */
	@Override
	public boolean matchesFilter(MemberType key, BinaryOp order) {
		// the value has to be the constant 1
		return operand.equals(key) && kind == order && value.equals(new ConstantNode(Literal.ofInt(1)));
	}

	@Override
	public ColumnRef getRuntimeRef() {
		// A new ref is built on each call from the current operand and kind.
		return new ColumnRef(context, operand, kind);
	}

	@Override
	public TableRef getSelectors() {
		return new TableRef(context, operand, kind);
	}

	@Override
	public Order getStyle() {
		return Order.ASSIGNMENT;
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = {value};
		return Coverage.factory.combine(this, parts);
	}

	@Override
	public ClassType withArguments(AccessVisitor handler, ConstraintMap unresolved, TypeMembers enclosing,
			AccessMode mode) {
		// The member is always visited in WRITE mode whatever mode is passed, and the value is
		// rewritten in the caller's mode.
		operand = handler.visitMember(operand, unresolved, enclosing,
				AccessMode.WRITE);
		value = handler.rewriteExpression(value, unresolved, enclosing, mode);
		return this;
	}

	@Override
	public void onResult(d_2 consumer) {
		operand.onResult(consumer);
		value.onResult(consumer);
	}

	@Override
	public ClassType substitute(Environment2 types, ConstraintMap unresolved, TypeMembers enclosing) {
		// The environment is first restricted to the enclosing parameters' keys, and only the
		// value is substituted; the member operand is left unchanged.
		types = types.restrictTo(enclosing.getParams().getKeys());
		value = value.substitute(types, unresolved, enclosing);
		return this;
	}

	@Override
	public final boolean matches(Object object, EqualityChecker context) {

		if (object == null)
			return false;

		if (object == this)
			return true;

		// The exact class is required; kind and operand go through equalObjects and value through
		// equalMatchers.
		if (KeyedExpr.class != object.getClass())
			return false;

		KeyedExpr other = (KeyedExpr) object;

		if (!context.equalObjects(kind, other.kind))
			return false;

		if (!context.equalObjects(operand, other.operand))
			return false;

		if (!context.equalMatchers(value, other.value))
			return false;

		return true;
	}

	@Override
	public boolean equals(Object object) {

		if (object == this)
			return true;

		if (!(object instanceof KeyedExpr))
			return false;

		KeyedExpr other = (KeyedExpr) object;

		if (!operand.equals(other.operand))
			return false;

		if (!kind.equals(other.kind))
			return false;

		if (!value.equals(other.value))
			return false;

		return true;
	}

	@Override
	public ClassType copy(CopyContext handler) {
		// The member is remapped with mapTarget and the value with mapElement, while the operator
		// is reused.
		MemberType metadata = handler.mapTarget(operand);
		ClassType source = handler.mapElement(value);
		return new KeyedExpr(this.context, metadata, source,
				kind);
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		ClassType op = value;

		// The operator symbol is written together with one decoded char, with a space on each
		// side, before the value.
		writer.apply(operand).writeChar(' ')
				.writeToken(kind.symbol + decodeChars(0, 1, 2440)).writeChar(' ');

		op.wrapWith(writer, Order.ASSIGNMENT,
				Collation.NONE);

		return writer;
	}

	private static short[] encoded = {
			2485
	};

	private static String decodeChars(int start, int end, int key) {
		int length = end - start;
		char[] buffer = new char[length];

		for (int i = 0; i < length; i++) {
			buffer[i] = (char) (encoded[start + i] ^ key);
		}

		return new String(buffer);
	}
}
