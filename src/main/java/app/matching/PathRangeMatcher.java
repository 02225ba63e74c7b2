/*
 * Finds the locals a block uses and accepts a block that uses exactly one of them as its resource.
 * localsOf visits each child statement with a fresh MergeAnalyzer.Collector and keeps the Event
 * members it saw, in first-met order; PathMatcher reuses it for its own choice.
 */
package app.matching;

import app.event.Event;
import app.graph3.Node;
import app.layout.ClassInfo;
import app.model.MemberType;
import app.tree7.ByteReader;
import app.tree7.FlowNode;
import java.util.ArrayList;
import java.util.List;

/**
 * The resource block whose finally releases one local: that local is the resource, and nothing
 * else has to match (a non-strict context).
 */
public class PathRangeMatcher extends ContextSelector {
  public PathRangeMatcher(ClassInfo info) {
    super(info);
  }

  /** The locals the statements of the block read or write, in the order first met. */
  public static List<MemberType> localsOf(FlowNode block) {
    List<MemberType> locals = new ArrayList<>();
    // A null block, or one with no child list, gives an empty list rather than null.
    List<Node> statements = block == null ? null : ByteReader.childrenOf(block);
    if (statements == null) {
      return locals;
    }
    for (Node statement : statements) {
      MergeAnalyzer.Collector collector = new MergeAnalyzer.Collector();
      // A new collector per statement keeps one statement's seen members apart from the next.
      statement.onEvent(collector);
      for (MemberType member : collector.seen) {
        // Only Event members count as locals; contains keeps a local at its first position when a
        // later statement meets it again, at a linear cost per check.
        if (member instanceof Event && !locals.contains(member)) {
          locals.add(member);
        }
      }
    }
    return locals;
  }

  @Override
  public MergeAnalyzer.Context2 chooseContext(FlowNode flowNode) {
    List<MemberType> locals = localsOf(flowNode);
    // A second local, such as a counter next to the resource, makes the choice ambiguous, so only
    // a count of exactly one gives a context.
    return locals.size() == 1 ? new MergeAnalyzer.Context2(null, locals.get(0), null, false, null) : null;
  }
}
