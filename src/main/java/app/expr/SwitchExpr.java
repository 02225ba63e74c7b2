/*
 * Represents a switch expression node whose selector and arm values are child expressions, while
 * each arm's case labels stay a fixed list that no pass rewrites, maps, covers or visits.
 * withArguments and substitute replace the selector and each arm value in place and return the
 * same node, whereas copy builds a new node with mapped children. setEnclosing, onResult and
 * getCoverage all take the selector first and then the arm values in list order, and writeBody
 * prints labels and values back as source.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.EqualityChecker;
import analysis.Environment2;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typeref.TypeRef;
import java.util.ArrayList;
import java.util.List;
import text.codec.Order;

/**
 * A switch expression: switch (selector) { case a, b -> value; ... default -> value; }. A case
 * without values is the default.
 */
public class SwitchExpr extends Node {
  /** One arm: the case values (none for default) and the value it yields. */
  public static class Case {
    /**
     * Case labels; an empty list marks the default arm, which writeBody prints as default.
     */
    public final List<ClassType> values;
    public ClassType value;

    public Case(List<ClassType> values, ClassType value) {
      this.values = values;
      this.value = value;
    }

    @Override
    public boolean equals(Object o) {
      // List equality is order-sensitive, so two arms with the same labels in a different order
      // are unequal.
      return o instanceof Case && values.equals(((Case) o).values) && value.equals(((Case) o).value);
    }

    @Override
    public int hashCode() {
      return values.hashCode() * 31 + value.hashCode();
    }
  }

  public ClassType selector;
  public final List<Case> cases;

  public SwitchExpr(Coverage context, TypeRef info, ClassType selector, List<Case> cases) {
    super(context, info);
    this.selector = selector;
    this.cases = cases;
  }

  @Override
  public ClassType withArguments(AccessVisitor visitor, ConstraintMap overrides, TypeMembers members, AccessMode mode) {
    // Rewriting happens in place: the node keeps its identity and only its child references
    // change, so holders of this node see the new children.
    selector = visitor.rewriteExpression(selector, overrides, members, mode);
    for (Case arm : cases) {
      arm.value = visitor.rewriteExpression(arm.value, overrides, members, mode);
    }
    return this;
  }

  @Override
  public ClassType copy(CopyContext ctx) {
    List<Case> copied = new ArrayList<>(cases.size());
    for (Case arm : cases) {
      // Only the yielded value goes through the copy context; the label list object is shared by
      // original and copy.
      copied.add(new Case(arm.values, ctx.mapElement(arm.value)));
    }
    return new SwitchExpr(context, info, ctx.mapElement(selector), copied);
  }

  @Override
  public Coverage getCoverage() {
    List<Coverable> parts = new ArrayList<>();
    parts.add(selector);
    for (Case arm : cases) {
      parts.add(arm.value);
    }
    // Coverage is built from the selector and every arm value in that order; labels take no part.
    return Coverage.factory.combine(this, parts.toArray(new Coverable[0]));
  }

  @Override
  public void setEnclosing(RefCollector enclosing) {
    selector.setEnclosing(enclosing);
    for (Case arm : cases) {
      arm.value.setEnclosing(enclosing);
    }
  }

  @Override
  public void onResult(d_2 collector) {
    selector.onResult(collector);
    for (Case arm : cases) {
      arm.value.onResult(collector);
    }
  }

  @Override
  public Order getStyle() {
    return Order.PRIMARY;
  }

  @Override
  public CodeWriter writeBody(CodeWriter writer) {
    // For selector s with arms [1, 2] -> a and [] -> b this writes switch (s) {, then case 1, 2 ->
    // a; and default -> b;, then }, with a separator after the header and after each arm.
    writer.write("switch (").apply(selector).write(") {").writeSeparator();
    for (Case arm : cases) {
      if (arm.values.isEmpty()) {
        writer.write("default");
      } else {
        writer.write("case ");
        for (int i = 0; i < arm.values.size(); i++) {
          if (i > 0) {
            writer.write(", ");
          }
          writer.apply(arm.values.get(i));
        }
      }
      writer.write(" -> ").apply(arm.value).write(";").writeSeparator();
    }
    return writer.write("}");
  }

  @Override
  public boolean matches(Object other, EqualityChecker checker) {
    // Ignores the checker and uses plain equals.
    return equals(other);
  }

  @Override
  public boolean equals(Object other) {
    // Context and info are not compared; the selector and the ordered arm list decide equality,
    // the same fields hashCode uses.
    return other instanceof SwitchExpr && selector.equals(((SwitchExpr) other).selector)
        && cases.equals(((SwitchExpr) other).cases);
  }

  @Override
  public int hashCode() {
    return selector.hashCode() * 31 + cases.hashCode();
  }

  @Override
  public ClassType substitute(Environment2 env, ConstraintMap overrides, TypeMembers members) {
    selector = selector.substitute(env, overrides, members);
    for (Case arm : cases) {
      arm.value = arm.value.substitute(env, overrides, members);
    }
    return this;
  }
}
