/*
 * A BaseVisitor pass, built with kind 8, that lets the superclass transform each condition and
 * then returns that result's toCanonical form. INSTANCE is one shared instance, ready to use.
 */
package app.keys;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.expr.Expression;
import app.model.TypeMembers;
import codec.BaseVisitor;

/**
 * The loop-condition rewriter: conditions are brought to their canonical form (negations pushed
 * inwards, double negations dropped) so loops print with the shortest test.
 */
public class LoopKey extends BaseVisitor {
  public static final LoopKey INSTANCE = new LoopKey();

  public LoopKey() {
    super(8);
  }

  @Override
  public Expression transformExpression(Expression condition, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    return super.transformExpression(condition, ssa, statement, mode).toCanonical();
  }
}
