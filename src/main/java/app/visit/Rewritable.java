package app.visit;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.model.TypeMembers;
import math.expr.ExpressionRewriter;

/**
 * An expression or statement whose parts the boxing/cast rewriter and the access visitors may
 * rewrite in place.
 */
public interface Rewritable {
	/** Simplifies casts and boxing in this node's parts; true when the node is done. */
	boolean rewrite(ExpressionRewriter rewriter);

	/** Lets the visitor rewrite the parts that are not call arguments. */
	void process(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode);
}
