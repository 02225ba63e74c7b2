/*
 * A BaseVisitor pass of kind 8 that lets the superclass rewrite each expression first and then
 * passes the result through ValueExpr.normalize, so normalize always works on the superclass's
 * output.
 */
package app.keys;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.expr.ValueExpr;
import app.model.ClassType;
import app.model.TypeMembers;

/**
 * The last cast tidy: every cast that the source did not write and that its operand does not need
 * (ValueExpr.normalize) is left out.
 */
public class TypeKey extends codec.BaseVisitor {
  public static final TypeKey INSTANCE = new TypeKey();

  public TypeKey() {
    super(8);
  }

  @Override
  public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    return ValueExpr.normalize(super.rewriteExpression(expression, ssa, statement, mode));
  }
}
