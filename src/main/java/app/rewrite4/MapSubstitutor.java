/*
 * Swaps both reads and written places through lookup, falling back to the base walk when the map
 * gives nothing usable. For example, with keying 0 and map {"a": RefNode(b)}, a read of local a
 * becomes that RefNode and a store to a becomes a store to b.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.event.Event;
import app.expr.RefNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import codec.BaseVisitor;
import java.util.Map;

/**
 * Replaces places by what a map gives for them, read or written. Keyed by name (0: the map is
 * local name -> replacement reference) or by the place itself (1: place -> place).
 */
public class MapSubstitutor extends BaseVisitor {
  public final Map<?, ?> map;
  public final int keying;

  public MapSubstitutor(Map<?, ?> map, int keying) {
    super(8);
    this.map = map;
    this.keying = keying;
  }

  public Object lookup(MemberType member) {
    if (keying != 0) {
      return map.get(member);
    }
    // In name mode only Event places are looked up, by their current name, and any other place
    // gets null.
    return member instanceof Event ? map.get(((Event) member).name.getName()) : null;
  }

  @Override
  public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    if (expression instanceof RefNode) {
      Object replacement = lookup(((RefNode) expression).ref);
      // A ClassType replacement takes the whole expression's place, while a bare MemberType is
      // wrapped in a new RefNode that keeps the old coverage.
      if (replacement instanceof ClassType) {
        return (ClassType) replacement;
      }
      if (replacement instanceof MemberType) {
        return new RefNode(expression.getOwnCoverage(), (MemberType) replacement);
      }
    }
    return expression.withArguments(this, ssa, statement, mode);
  }

  @Override
  public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    Object replacement = lookup(place);
    if (replacement instanceof MemberType) {
      return (MemberType) replacement;
    }
    // A RefNode replacement is unwrapped to its ref, because a place, not an expression, is needed
    // here.
    if (replacement instanceof RefNode) {
      return ((RefNode) replacement).ref;
    }
    return super.visitMember(place, ssa, statement, mode);
  }
}
