package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.model.ClassType;
import app.model.TypeMembers;
import codec.BaseVisitor;

/**
 * Puts one expression in place of another wherever an equal expression stands in a statement; the
 * replacement itself is not descended into.
 */
public class SubstitutionPass extends BaseVisitor {
  public final ClassType from;
  public final ClassType to;

  public SubstitutionPass(ClassType from, ClassType to) {
    super(8);
    this.from = from;
    this.to = to;
  }

  @Override
  public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    if (expression == from || expression.equals(from)) {
      return to;
    }
    return expression.withArguments(this, ssa, statement, mode);
  }
}
