/*
 * Rewrites an expression through BaseVisitor, then removes the implicit casts stacked directly
 * under an outer cast of the result.
 */
package access;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.expr.ValueExpr;
import app.model.ClassType;
import app.model.TypeMembers;
import codec.BaseVisitor;

/** A cast of a cast: the inner one goes when it was not written in the code, the outer one decides. */
public class ModifierFilter extends BaseVisitor {
	public ModifierFilter() {
		super(0);
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		ClassType result = super.rewriteExpression(expression, ssa, statement, mode);
		if (result instanceof ValueExpr) {
			ValueExpr outer = (ValueExpr) result;
			// Strips every implicit cast in an unbroken chain under the outer one, so
			// outer(implicit(implicit(x))) becomes outer(x). An explicit inner cast stops the loop
			// and is kept.
			while (outer.operand instanceof ValueExpr && !((ValueExpr) outer.operand).explicit)
				outer.operand = ((ValueExpr) outer.operand).operand;
		}
		return result;
	}
}
