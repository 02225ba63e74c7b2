package app.access;

import analysis.ConstraintMap;
import app.binding.Key;
import app.expr.Expression;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

/**
 * Rewrites the expressions of a statement, each kind of node through its own method; each method
 * returns the node to put in place of the one given (the same one when nothing changes).
 */
public interface AccessVisitor {
	/** A value expression. */
	ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode);

	/** A condition. */
	Expression transformExpression(Expression condition, ConstraintMap ssa, TypeMembers statement, AccessMode mode);

	/** An assignable place. */
	MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode);

	/** A stack slot label. */
	Key transformKey(Key label, ConstraintMap ssa, TypeMembers statement, AccessMode mode);

	/** Called once a statement is done. */
	void onEnd(TypeMembers statement);
}
