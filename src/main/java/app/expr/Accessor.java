/*
 * Models a binary comparison whose result type is boolean. It can negate itself, fold two integer
 * constants to 0 or 1, and reduce a boolean tested against 0 or 1 to that value or its negation.
 * It writes itself as left, the operator symbol and right, each side wrapped by precedence.
 * substitute and withArguments replace the operands in place; copy builds a new node through a
 * CopyContext.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.fold.Literal;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typeref.TypeRef;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import text.codec.Order;

/**
 * A comparison of two values: left op right.
 */
public class Accessor extends Node implements Expression {
	/**
	 * Not final, because substitute and withArguments reassign both operands.
	 */
	public ClassType left;
	public ClassType right;
	public final ExprOp op;
	/** The same operator, as the boolean rewrites read it. */
	public final ExprOp operator;
	/** Set when the comparison was rebuilt from a compare instruction and may be flipped. */
	public final boolean derived;

	public Accessor(Coverage context, ClassType left, ClassType right, ExprOp op) {
		this(context, left, right, op, false);
	}

	public Accessor(Coverage context, ClassType left, ClassType right, ExprOp op, boolean derived) {
		super(context, new TypeRef(ColumnRef.BOOLEAN, 10));
		this.left = left;
		this.right = right;
		// Two int-like values compared meet: a 0 or 1 compared with an int is an int (i == 0, not
		// i == false).
		if (left != null && right != null && left.getDeclaredKind().getType().getKind() == ColumnRef.INT
				&& right.getDeclaredKind().getType().getKind() == ColumnRef.INT)
			left.getDeclaredKind().merge(right.getDeclaredKind());
		this.op = op;
		this.operator = op;
		this.derived = derived;
	}

	@Override
	public Expression toListWrap() {
		// A new comparison over the same operand objects, not copies, with op.negate() and the
		// derived flag kept.
		return new Accessor(context, left, right, op.negate(), derived);
	}

	@Override
	public int getWidth(Order outer) {
		// Always 1, whatever the outer order.
		return 1;
	}

	@Override
	public Expression withListWrap(boolean negating) {
		return negating ? toListWrap() : this;
	}

	@Override
	public Expression normalize() {
		return this;
	}

	@Override
	public Set<MemberType> getReferencedMembers() {
		// Only operands that are themselves RefNodes count; references nested deeper in either
		// side are not collected. The result is empty when neither side is a RefNode.
		Set<MemberType> members = new HashSet<>();
		if (left instanceof RefNode)
			members.add(((RefNode) left).ref);
		if (right instanceof RefNode)
			members.add(((RefNode) right).ref);
		return members;
	}

	@Override
	public Expression toCanonical() {
		return this;
	}

	/**
	 * A boolean value compared with 0 or 1 (how the bytecode tests it) is the value itself or its
	 * negation; other comparisons stay.
	 */
	@Override
	public Expression simplify() {
		// The constant must be on the right; "0 == x" with x boolean is left as it is.
		if ((op == ExprOp.EQ || op == ExprOp.NE) && right instanceof ConstantNode
				&& left.getDeclaredKind().getType() == ColumnRef.BOOLEAN) {
			Object value = ((ConstantNode) right).value.value;
			// Only the Integer values 0 and 1 qualify; a 2, or a constant of another boxed type,
			// leaves the comparison unchanged.
			if (value instanceof Integer && ((Integer) value == 0 || (Integer) value == 1)) {
				Expression test = new WrapperNode2(left);
				// For boolean x: "x == 0" gives !x, "x != 0" gives x, "x == 1" gives x and "x !=
				// 1" gives !x.
				return (op == ExprOp.NE) == ((Integer) value == 0) ? test : test.toListWrap();
			}
		}
		return this;
	}

	/** Two integer constants compare to a constant: 1 when the test holds, else 0. */
	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> map) {
		// Both sides must fold to Integer constants; otherwise the result is null and no folding
		// happens.
		ConstantNode l = left.lookupInstance(map);
		ConstantNode r = right.lookupInstance(map);
		if (l == null || r == null || !(l.value.value instanceof Integer) || !(r.value.value instanceof Integer))
			return null;
		int a = (Integer) l.value.value;
		int b = (Integer) r.value.value;
		boolean holds;
		switch (op) {
		case LT:
			holds = a < b;
			break;
		case GT:
			holds = a > b;
			break;
		case LE:
			holds = a <= b;
			break;
		case GE:
			holds = a >= b;
			break;
		case EQ:
			holds = a == b;
			break;
		// Covers NE and any other operator. For example, 3 < 5 folds to 1 and 3 == 5 folds to 0.
		default:
			holds = a != b;
			break;
		}
		return new ConstantNode(Literal.ofIndex(holds ? 1 : 0));
	}

	@Override
	public ClassType copy(CopyContext copy) {
		// Operands go through the copy context's mapping; op and derived are carried over
		// unchanged.
		return new Accessor(context, copy.mapElement(left), copy.mapElement(right), op, derived);
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		left.setEnclosing(collector);
		right.setEnclosing(collector);
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = { left, right };
		return Coverage.choose(this, parts);
	}

	@Override
	public Order getStyle() {
		return op.precedence;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// The side tells wrapWith which operand it is writing, so "a - b" and similar operands are
		// wrapped according to op.precedence and their side.
		left.wrapWith(writer, op.precedence, Collation.LEFT);
		writer.writeToken(" " + op.symbol + " ");
		right.wrapWith(writer, op.precedence, Collation.RIGHT);
		return writer;
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {
		if (target == this)
			return true;
		if (!(target instanceof Accessor))
			return false;
		Accessor other = (Accessor) target;
		// Uses the checker for operands instead of equals, so operand equality is whatever the
		// checker decides.
		return op == other.op && checker.equalMatchers(left, other.left) && checker.equalMatchers(right, other.right);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		// The operands are reassigned in place before the test below reads left.
		left = left.substitute(env, constraints, members);
		right = right.substitute(env, constraints, members);
		// A compare instruction's result tested against a constant is a test of its two operands.
		return left.isAbstract() ? left.intersect(right, this) : this;
	}

	@Override
	public boolean equals(Object target) {
		if (target == this)
			return true;
		if (!(target instanceof Accessor))
			return false;
		Accessor other = (Accessor) target;
		// Depends on left and right, which substitute and withArguments replace, so an Accessor
		// already stored in a hash set or map hashes differently after either call.
		return op == other.op && left.equals(other.left) && right.equals(other.right);
	}

	@Override
	public int hashCode() {
		return (left.hashCode() * 31 + right.hashCode()) * 31 + op.hashCode();
	}

	@Override
	public ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		// Right is rewritten before left, so any visitor that records what it sees meets the right
		// operand first.
		right = visitor.rewriteExpression(right, constraints, members, mode);
		left = visitor.rewriteExpression(left, constraints, members, mode);
		return this;
	}

	@Override
	public void onResult(d_2 collector) {
		// Left reports before right, so the collector sees the operands in source order.
		left.onResult(collector);
		right.onResult(collector);
	}
}
