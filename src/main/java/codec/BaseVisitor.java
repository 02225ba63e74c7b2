/*
 * Acts as the default rewriter: expressions, conditions and members are handed this visitor
 * through their own withArguments or withTypeArgs, so a subclass override applies at every depth.
 * Keys come back unchanged, and onEnd does nothing.
 */
package codec;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.binding.Key;
import app.expr.Expression;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

/**
 * A rewriter that changes nothing itself: each node passes the rewriter on to its children and
 * stays in place. Subclasses override the hooks for the nodes they rewrite. The shrinker merged
 * several visitor bases here; the statement rewriters of this engine pass kind 8 (this role).
 */
public abstract class BaseVisitor implements AccessVisitor {
	/**
	 * Set once at construction; this base class never reads it.
	 */
	public final int kind;

	public BaseVisitor(int kind) {
		this.kind = kind;
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		return expression.withArguments(this, ssa, statement, mode);
	}

	@Override
	public Expression transformExpression(Expression condition, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		// The cast expects withArguments on an Expression to return an Expression; otherwise a
		// ClassCastException is thrown.
		return (Expression) condition.withArguments(this, ssa, statement, mode);
	}

	@Override
	public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		return place.withTypeArgs(this, ssa, statement, mode);
	}

	@Override
	public Key transformKey(Key label, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		return label;
	}

	@Override
	public void onEnd(TypeMembers statement) {
	}
}
