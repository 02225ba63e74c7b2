/*
 * rewriteExpression passes this rewriter to withArguments first and then tests what comes back. An
 * implicit cast whose operand equals ConstantNode.NULL_VALUE gives way to that bare operand, and
 * every other result is returned unchanged.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.expr.ConstantNode;
import app.expr.ValueExpr;
import app.model.ClassType;
import app.model.TypeMembers;
import codec.BaseVisitor;

/**
 * Drops the casts of the null constant that the source did not write: (T) null becomes null where
 * the cast is not explicit.
 */
public class NullRewriter extends BaseVisitor {
  public NullRewriter() {
    super(8);
  }

  @Override
  public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    // Arguments are handled before this level is tested, so the cast check always sees the
    // rewritten expression.
    ClassType result = expression.withArguments(this, ssa, statement, mode);
    if (result instanceof ValueExpr) {
      ValueExpr cast = (ValueExpr) result;
      // A cast marked explicit is kept even when its operand is the null constant.
      if (!cast.explicit && ConstantNode.NULL_VALUE.equals(cast.operand)) {
        return cast.operand;
      }
    }
    return result;
  }
}
