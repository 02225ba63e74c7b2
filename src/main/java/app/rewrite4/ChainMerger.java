/*
 * A tree visitor that clears the isVar flag of an Event local wherever it appears as a referenced
 * value or a visited member, if its slot is in explicitSlots. Events are changed in place, so
 * every node sharing an Event sees the change.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.event.Event;
import app.expr.RefNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import codec.BaseVisitor;
import java.util.Set;

/**
 * Marks the locals in the given slots to be declared with their type written out, since their type
 * could not be inferred from their uses.
 */
public class ChainMerger extends BaseVisitor implements Visitor {
  public final Set<Integer> explicitSlots;

  public ChainMerger(Set<Integer> explicitSlots) {
    super(8);
    this.explicitSlots = explicitSlots;
  }

  /**
   * Non-Event members and slots outside the set pass through untouched. The Event itself is
   * returned, not a copy, and an empty slot set changes nothing.
   */
  public MemberType settle(MemberType member) {
    if (member instanceof Event && explicitSlots.contains(((Event) member).slot)) {
      ((Event) member).isVar = false;
    }
    return member;
  }

  @Override
  public Node visit(Node node, NodeStack stack) {
    // The node's context is restored from the stack before onEvent hands it this visitor, and the
    // same node is returned.
    node.restoreContext(this, stack);
    node.onEvent(this);
    return node;
  }

  @Override
  public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    // A RefNode's ref is settled first, and a new RefNode with the same coverage is built only
    // when settle returns another object. Otherwise the expression's arguments are rewritten
    // through withArguments with this visitor.
    if (expression instanceof RefNode) {
      RefNode ref = (RefNode) expression;
      MemberType settled = settle(ref.ref);
      if (settled != ref.ref) {
        return new RefNode(ref.getOwnCoverage(), settled);
      }
    }
    return expression.withArguments(this, ssa, statement, mode);
  }

  @Override
  public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    // Settling after the base visit means the member that the base visitor returns, not the one
    // passed in, is the one checked.
    return settle(super.visitMember(place, ssa, statement, mode));
  }
}
