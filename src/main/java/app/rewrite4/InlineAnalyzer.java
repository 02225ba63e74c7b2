/*
 * Finds local variables whose value can be folded into their use. TransformRecorder files each
 * declaration under the member it declares and remembers the latest visit result. UseCountVisitor
 * counts references per Event and marks events inlinable, either when they key a PairNode or when
 * the only use directly follows a declaration that assigns another event to them.
 * MarkedUnwrapVisitor then replaces keyed pairs of inlinable events with their values. The shared
 * fields carry state between these visitors, so unwrapping acts only on events that counting has
 * already marked.
 */
package app.rewrite4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analysis.ConstraintMap;
import app.ast2.DeclNode;
import app.ast2.SequenceNode2;
import app.expr.KeyedNode;
import app.expr.PairNode;
import app.expr.RefNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.location.TaggedNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import codec.BaseVisitor;
import app.event.Event;
import app.access.AccessMode;
import app.access.AccessVisitor;

public class InlineAnalyzer {

  /**
   * References seen per Event; an event's entry is removed once it is inlined.
   */
  public final Map<Event, Integer> useCounts = new HashMap<>();

  /**
   * Events, in first-marked order, whose value may replace their use.
   */
  public final Set<Event> inlinable = new LinkedHashSet<>();

  /**
   * Nodes grouped by the member they declare, in first-seen order; inlined events also get their
   * declaration appended.
   */
  public final Map<MemberType, List<Node>> entriesByTarget = new LinkedHashMap<>();

  /**
   * Result of the most recent TransformRecorder visit; UseCountVisitor consumes it and clears it
   * to null when it inlines.
   */
  public Node lastTransform;

  /**
   * Appends node to the list for target, creating the list on first use.
   */
  public static void addToMap(InlineAnalyzer analyzer, Node node, MemberType target) {
    List<Node> list = analyzer.entriesByTarget.get(target);
    if (list == null) {
      list = new ArrayList<>();
      analyzer.entriesByTarget.put(target, list);
    }
    list.add(node);
  }

  public class TransformRecorder extends TaggedNode {

    public TransformRecorder(AccessVisitor visitor) {
      super(visitor);
    }

    @Override
    public Node visit(Node node, NodeStack stack) {
      // The node as received, not the result of super.visit, is what gets filed under its declared
      // member.
      if (node instanceof DeclNode) {
        MemberType declared = ((DeclNode) node).member;
        addToMap(InlineAnalyzer.this, node, declared);
      }
      Node result = super.visit(node, stack);
      lastTransform = result;
      return result;
    }

  }

  public class MarkedUnwrapVisitor extends BaseVisitor {

    public MarkedUnwrapVisitor() {
      super(8);
    }

    @Override
    public ClassType rewriteExpression(
        ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (expr instanceof KeyedNode) {
        KeyedNode keyedNode = (KeyedNode) expr;
        ClassType child = keyedNode.child;
        if (child instanceof PairNode) {
          PairNode pairNode = (PairNode) child;
          // Only pairs whose key is marked inlinable are unwrapped; the keyed node is rebuilt
          // around the pair's value, keeping its context, info, options and key.
          if (inlinable.contains(pairNode.key)) {
            ClassType value = pairNode.value;
            return new KeyedNode(
                keyedNode.context, keyedNode.info, value, keyedNode.options, keyedNode.key);
          }
        }
      }
      return expr.withArguments(this, constraints, members, mode);
    }

  }

  public class UseCountVisitor extends BaseVisitor {

    public UseCountVisitor() {
      super(8);
    }

    @Override
    public MemberType visitMember(
        MemberType type, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (type instanceof Event) {
        Event event = (Event) type;
        Integer count = useCounts.get(event);
        // The first visit stores 1 and each later one adds 1; three references give 3.
        useCounts.put((Event) type, count != null ? 1 + count : 1);
      }
      return type;
    }

    @Override
    public ClassType rewriteExpression(
        ClassType expr, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
      if (expr instanceof KeyedNode) {
        KeyedNode keyedNode = (KeyedNode) expr;
        ClassType child = keyedNode.child;
        if (child instanceof PairNode) {
          PairNode pairNode = (PairNode) child;
          // A pair keyed by an Event is counted through its value only, and the event is marked
          // inlinable; the expression is returned without rebuilding.
          if (pairNode.key instanceof Event) {
            pairNode.value.withArguments(this, constraints, members, mode);
            inlinable.add((Event) pairNode.key);
            return expr;
          }
        }
        // A reference right after a declaration of this same event whose value is a reference to
        // an event, with exactly one use counted, is replaced by that value. The declaration is
        // filed under the event, and lastTransform is cleared so it cannot be used twice.
        Node lastNode = lastTransform;
        if (lastNode != null && child instanceof RefNode) {
          RefNode refNode = (RefNode) child;
          MemberType target = refNode.ref;
          if (target instanceof Event) {
            Event event = (Event) target;
            if (lastNode instanceof DeclNode) {
              DeclNode declNode = (DeclNode) lastNode;
              ClassType value = declNode.enclosing;
              if (value instanceof RefNode) {
                RefNode valueRefNode = (RefNode) value;
                if (valueRefNode.ref instanceof Event
                    && useCounts.get(event).intValue() == 1
                    && event.equals(declNode.member)) {
                  inlinable.add(event);
                  useCounts.remove(event);
                  addToMap(InlineAnalyzer.this, lastTransform, event);
                  lastTransform = null;
                  return new KeyedNode(
                      keyedNode.context, keyedNode.info, value, keyedNode.options, keyedNode.key);
                }
              }
            }
          }
        }
      }
      return expr.withArguments(this, constraints, members, mode);
    }

  }

}
