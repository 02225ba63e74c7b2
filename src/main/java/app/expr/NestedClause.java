/*
 * Models reading an array's length as an int. The array expression sits in a mutable field that
 * rewrites and substitution replace in place. Copying copies the array expression directly rather
 * than through a mapping, and output appends .length to the array.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.EqualityChecker;
import analysis.Environment2;
import analysis.RefCollector;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typeref.TypeRef;
import text.codec.Order;

/** The length of an array: array.length (an int). */
public class NestedClause extends Node {
  public ClassType array;

  public NestedClause(Coverage context, ClassType array) {
    super(context, new TypeRef(ColumnRef.INT, 10, true));
    this.array = array;
  }

  @Override
  public ClassType withArguments(AccessVisitor visitor, ConstraintMap overrides, TypeMembers members, AccessMode mode) {
    array = visitor.rewriteExpression(array, overrides, members, mode);
    return this;
  }

  @Override
  public ClassType copy(CopyContext ctx) {
    // The array is copied with its own copy method, using the same copy context.
    return new NestedClause(context, array.copy(ctx));
  }

  @Override
  public Coverage getCoverage() {
    return Coverage.factory.combine(this, new Coverable[] {array});
  }

  @Override
  public void setEnclosing(RefCollector enclosing) {
    array.setEnclosing(enclosing);
  }

  @Override
  public Order getStyle() {
    return Order.PRIMARY;
  }

  @Override
  public CodeWriter writeBody(CodeWriter writer) {
    return writer.apply(array).write(".length");
  }

  @Override
  public boolean matches(Object other, EqualityChecker checker) {
    // Delegates to the array's own matches rather than to the checker's equalMatchers.
    return other instanceof NestedClause && array.matches(((NestedClause) other).array, checker);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof NestedClause && array.equals(((NestedClause) other).array);
  }

  @Override
  public int hashCode() {
    // A fixed offset separates this hash from the bare array's hash, while equal arrays still give
    // equal hashes.
    return array.hashCode() * 31 + 7;
  }

  @Override
  public ClassType substitute(Environment2 env, ConstraintMap overrides, TypeMembers members) {
    array = array.substitute(env, overrides, members);
    return this;
  }
}
