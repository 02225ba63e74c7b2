/*
 * Runs the BaseVisitor rewrite over an expression and hands whatever comes back to
 * ValueExpr.normalize. The cast decision is therefore made on the rewritten tree. The resolver and
 * kind passed in are kept as public fields.
 */
package access;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.config.Kind;
import app.expr.ValueExpr;
import app.model.ClassType;
import app.model.TypeMembers;
import app.resolve.Resolver;
import codec.BaseVisitor;

/** Leaves out casts the value does not need (not written in the code, and the operand converts on its own). */
public class AccessFilter extends BaseVisitor {
	public final Resolver env;
	public final Kind context;

	public AccessFilter(Resolver env, Kind context) {
		super(0);
		this.env = env;
		this.context = context;
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		// The base rewrite runs first, so normalize works on its result and not on the expression
		// that came in.
		ClassType result = super.rewriteExpression(expression, ssa, statement, mode);
		return ValueExpr.normalize(result);
	}
}
