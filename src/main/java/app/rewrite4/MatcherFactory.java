/*
 * build combines two statement patterns in order: a DeclNode storing a read of value into the
 * object the cache binds as "field", then a ScanPlan over a read of value typed with value's type.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.ast2.ScanPlan;
import app.coverage.Coverage;
import app.crypto3.TypeCache;
import app.event.Event;
import app.expr.RefNode;
import app.match.Matcher;

/**
 * Patterns over the statements of a body, for the synthetic methods the class writer hides.
 */
public class MatcherFactory {
  /**
   * The body of a field setter made for an inner class: the field (bound as "field") is set to
   * the value parameter, and the value is returned.
   */
  public static Matcher build(TypeCache cache, Event target, Event value) {
    return new androidx.appcompat.widget.y_2(new Matcher[] {
        new DeclNode(Coverage.UNKNOWN, cache.objectType("field"), new RefNode(value)),
        new ScanPlan(Coverage.UNKNOWN, new RefNode(value), value.type.getType())});
  }
}
