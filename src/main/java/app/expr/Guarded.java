/*
 * Represents a two-sided && or || condition whose kind is AND or OR. Every rewrite (negation,
 * normalizing, canonical form, simplifying, substitution) builds a new node from rewritten
 * operands instead of changing this one, because all fields are final. The aliases first/second,
 * body/guard and fallback are set once from left, right and kind and never differ from them.
 * Printing and width use the precedence that matches the kind, and constant folding succeeds only
 * when both sides fold to Integer constants.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import text.codec.Order;

/**
 * Two conditions joined by && (kind AND) or || (kind OR). The rewrites read the operands as
 * left/right, first/second or body/guard, and the kind also as fallback.
 */
public class Guarded extends Node implements Expression {
	public final Expression left;
	public final Expression right;
	public final BinaryOp kind;
	public final Expression first;
	public final Expression second;
	public final Expression body;
	public final Expression guard;
	public final BinaryOp fallback;

	public Guarded(Coverage context, Expression left, Expression right, BinaryOp kind) {
		super(context, new TypeRef(ColumnRef.BOOLEAN, 10));
		this.left = left;
		this.right = right;
		this.kind = kind;
		this.first = left;
		this.second = right;
		this.body = left;
		this.guard = right;
		this.fallback = kind;
	}

	/** The conditions joined right-deep: a, b, c gives a op (b op c); one condition is itself. */
	public static Expression join(List<Expression> conditions, BinaryOp kind) {
		// An empty list throws here, since size() - 1 is -1. The loop wraps from the
		// second-to-last element backwards, so [a, b, c] builds b op c first and then a op (b op
		// c).
		Expression result = conditions.get(conditions.size() - 1);
		for (int i = conditions.size() - 2; i >= 0; i--) {
			Expression c = conditions.get(i);
			// Each new node takes the coverage of the condition that starts it.
			result = new Guarded(c.getOwnCoverage(), c, result, kind);
		}
		return result;
	}

	private BinaryOp other() {
		// De Morgan's rule flips the kind: AND becomes OR, and anything else becomes AND.
		return kind == BinaryOp.AND ? BinaryOp.OR : BinaryOp.AND;
	}

	private Order order() {
		return kind == BinaryOp.AND ? Order.LOGICAL_AND : Order.LOGICAL_OR;
	}

	/** !(a && b) is !a || !b, and !(a || b) is !a && !b. */
	@Override
	public Expression toListWrap() {
		return new Guarded(context, left.toListWrap(), right.toListWrap(), other());
	}

	@Override
	public int getWidth(Order outer) {
		// The outer order is ignored: this node adds no brackets of its own, and only its operands
		// are measured, at this node's precedence.
		return left.getWidth(order()) + right.getWidth(order());
	}

	@Override
	public Expression withListWrap(boolean negating) {
		// Without negating, the operands are still rebuilt with false, which lets any negation
		// nodes inside them push their own ! inwards.
		return negating ? toListWrap() : new Guarded(context, left.withListWrap(false), right.withListWrap(false), kind);
	}

	/** (a op b) op c leans right: a op (b op c). */
	@Override
	public Expression normalize() {
		Expression l = left.normalize();
		Expression r = right.normalize();
		// A left operand of the same kind is rotated, so (a && b) && c becomes a && (b && c). The
		// new right side is normalized again so that deeper left chains keep rotating. A left
		// operand of the other kind stays where it is.
		if (l instanceof Guarded && ((Guarded) l).kind == kind) {
			Guarded inner = (Guarded) l;
			return new Guarded(context, inner.left, new Guarded(context, inner.right, r, kind).normalize(), kind);
		}
		return new Guarded(context, l, r, kind);
	}

	@Override
	public Set<MemberType> getReferencedMembers() {
		Set<MemberType> members = new HashSet<>(left.getReferencedMembers());
		members.addAll(right.getReferencedMembers());
		return members;
	}

	@Override
	public Expression toCanonical() {
		return new Guarded(context, left.toCanonical(), right.toCanonical(), kind);
	}

	@Override
	public Expression simplify() {
		return new Guarded(context, left.simplify(), right.simplify(), kind);
	}

	/** Folds when both sides fold to 0/1 constants. */
	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> map) {
		ConstantNode l = left.lookupInstance(map);
		ConstantNode r = right.lookupInstance(map);
		// Both sides must fold to Integer constants. A failed fold or any other constant type
		// gives null, so a side that folds to a long blocks folding.
		if (l == null || r == null || !(l.value.value instanceof Integer) || !(r.value.value instanceof Integer))
			return null;
		// Nonzero counts as true, so 2 && 1 folds to 1 and 0 || 0 folds to 0.
		boolean a = (Integer) l.value.value != 0;
		boolean b = (Integer) r.value.value != 0;
		boolean holds = kind == BinaryOp.AND ? a && b : a || b;
		return new ConstantNode(Literal.ofIndex(holds ? 1 : 0));
	}

	@Override
	public ClassType copy(CopyContext copy) {
		return new Guarded(context, (Expression) copy.mapElement(left), (Expression) copy.mapElement(right), kind);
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
		return order();
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Both operands are wrapped at this node's precedence but on different sides, so the
		// writer can choose brackets by side. For example, an || operand inside && gets brackets.
		left.wrapWith(writer, order(), Collation.LEFT);
		writer.writeToken(kind == BinaryOp.AND ? " && " : " || ");
		right.wrapWith(writer, order(), Collation.RIGHT);
		return writer;
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {
		if (target == this)
			return true;
		if (!(target instanceof Guarded))
			return false;
		Guarded other = (Guarded) target;
		return kind == other.kind && checker.equalMatchers(left, other.left) && checker.equalMatchers(right, other.right);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		// Always returns a new node, even when substitution changes neither operand.
		return new Guarded(context, (Expression) left.substitute(env, constraints, members),
				(Expression) right.substitute(env, constraints, members), kind);
	}

	@Override
	public boolean equals(Object target) {
		if (target == this)
			return true;
		if (!(target instanceof Guarded))
			return false;
		Guarded other = (Guarded) target;
		return kind == other.kind && left.equals(other.left) && right.equals(other.right);
	}

	@Override
	public int hashCode() {
		// Mixing in kind makes a && b and a || b hash differently, matching equals, which compares
		// kind.
		return (left.hashCode() * 31 + right.hashCode()) * 31 + kind.hashCode();
	}

	@Override
	public ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		Expression l = visitor.transformExpression(left, constraints, members, mode);
		Expression r = visitor.transformExpression(right, constraints, members, mode);
		// Returns this when the visitor left both operands as the same objects, so callers can
		// test by identity whether anything changed.
		return l == left && r == right ? this : new Guarded(context, l, r, kind);
	}

	@Override
	public void onResult(d_2 collector) {
		left.onResult(collector);
		right.onResult(collector);
	}
}
