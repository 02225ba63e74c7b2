/*
 * Rewrites top-down. On a match the replacement is returned at once, so its parts are never
 * visited; otherwise withArguments descends into the parts with this same pass. The two-argument
 * constructor sets from and to for plain equality. The other sets cache and supplier and leaves to
 * null, and cache != null is what selects the pattern path.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.crypto3.TypeCache;
import app.functional.Supplier;
import app.model.ClassType;
import app.model.TypeMembers;
import codec.BaseVisitor;

/**
 * Puts one expression in place of another wherever an equal expression stands in a statement; the
 * replacement itself is not descended into. In the pattern form, from is built of the wildcards of
 * cache: the supplier makes the replacement from what they bound (null keeps the match), and the
 * wildcards are cleared after every comparison.
 */
public class SubstitutionPass extends BaseVisitor {
  public final ClassType from;
  public final ClassType to;
  public final TypeCache cache;
  public final Supplier supplier;

  public SubstitutionPass(ClassType from, ClassType to) {
    super(8);
    this.from = from;
    this.to = to;
    this.cache = null;
    this.supplier = null;
  }

  public SubstitutionPass(TypeCache cache, ClassType from, Supplier supplier) {
    super(8);
    this.from = from;
    this.to = null;
    this.cache = cache;
    this.supplier = supplier;
  }

  @Override
  public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    if (cache != null) {
      // The pattern is the receiver of equals, so its wildcards bind to the expression's parts.
      ClassType made = from.equals(expression) ? (ClassType) supplier.get() : null;
      // The reset runs whether or not the match succeeded, so bindings never carry into the next
      // comparison. For the same reason, supplier.get() has to run before it.
      cache.resetAll();
      if (made != null) {
        return made;
      }
    } else if (expression == from || expression.equals(from)) {
      return to;
    }
    // A pattern whose supplier returned null also ends up here. The matched expression is then
    // kept, and its parts are still searched.
    return expression.withArguments(this, ssa, statement, mode);
  }
}
