/*
 * Represents the logical negation of a condition. Unlike the two-sided join, most rewrites here
 * change inner in place and return this, so a caller holding the node sees the change. Only
 * negation and double-negation folding return a different node. Width, printing and style all use
 * unary precedence.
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
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typeref.TypeRef;
import java.util.Map;
import java.util.Set;
import text.codec.Order;

/**
 * The negation of a condition: !inner.
 */
public class ListWrapExpr extends Node implements Expression {
	public Expression inner;

	public ListWrapExpr(Coverage context, Expression inner) {
		super(context, new TypeRef(ColumnRef.BOOLEAN, 10));
		this.inner = inner;
	}

	@Override
	public Expression toListWrap() {
		// Negating a negation hands back the inner condition itself, with no new node.
		return inner;
	}

	@Override
	public int getWidth(Order outer) {
		// Counts one for the ! plus the inner width measured at unary precedence.
		return 1 + inner.getWidth(Order.UNARY);
	}

	/** Pushing a negation through a negation leaves the inner condition un-negated. */
	@Override
	public Expression withListWrap(boolean negating) {
		// Flipping the flag hands the work to the inner condition. withListWrap(true) on !c asks c
		// not to negate, while withListWrap(false) asks c to negate, which pushes the ! into c.
		return inner.withListWrap(!negating);
	}

	@Override
	public Expression normalize() {
		inner = inner.normalize();
		return this;
	}

	@Override
	public Set<MemberType> getReferencedMembers() {
		return inner.getReferencedMembers();
	}

	@Override
	public Expression toCanonical() {
		inner = inner.toCanonical();
		return this;
	}

	/** A double negation folds away. */
	@Override
	public Expression simplify() {
		Expression simple = inner.simplify();
		// If the simplified inner is itself a negation, !!c becomes c and this node is dropped.
		// Otherwise inner is replaced and this node is kept.
		if (simple instanceof ListWrapExpr)
			return ((ListWrapExpr) simple).inner;
		inner = simple;
		return this;
	}

	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> map) {
		return inner.lookupInstance(map);
	}

	@Override
	public ClassType copy(CopyContext copy) {
		return new ListWrapExpr(context, (Expression) copy.mapElement(inner));
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		inner.setEnclosing(collector);
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = { inner };
		return Coverage.choose(this, parts);
	}

	@Override
	public Order getStyle() {
		return Order.UNARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Writes the !, then wraps inner at unary precedence on the right side, so a binary inner
		// gets brackets, as in !(a && b).
		writer.writeSymbol("!");
		inner.wrapWith(writer, Order.UNARY, Collation.RIGHT);
		return writer;
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {
		if (target == this)
			return true;
		if (!(target instanceof ListWrapExpr))
			return false;
		return checker.equalMatchers(inner, ((ListWrapExpr) target).inner);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		inner = (Expression) inner.substitute(env, constraints, members);
		return this;
	}

	@Override
	public boolean equals(Object target) {
		return target == this || target instanceof ListWrapExpr && inner.equals(((ListWrapExpr) target).inner);
	}

	@Override
	public int hashCode() {
		// Complementing the inner hash keeps !c from hashing the same as c.
		return ~inner.hashCode();
	}

	@Override
	public ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		inner = visitor.transformExpression(inner, constraints, members, mode);
		return this;
	}

	@Override
	public void onResult(d_2 collector) {
		inner.onResult(collector);
	}
}
