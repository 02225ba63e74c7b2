/*
 * Chooses the context for a resource block whose finally holds exactly one statement. The first
 * local the block touches becomes the resource, and that single statement is passed on as the
 * trail; any other shape yields null.
 */
package app.matching;

import app.layout.ClassInfo;
import app.model.MemberType;
import app.tree7.ByteReader;
import app.tree7.FlowNode;
import java.util.List;

/**
 * The resource block whose finally is a single statement on the resource (a release call): the
 * first local it uses is the resource, and the finally's statements are kept as the trail.
 */
public class PathMatcher extends ContextSelector {
  public PathMatcher(ClassInfo info) {
    super(info);
  }

  @Override
  public MergeAnalyzer.Context2 chooseContext(FlowNode flowNode) {
    List<FlowNode> statements = ByteReader.blockStatements(flowNode);
    // A null result, an empty finally or one of several statements all reject the block.
    if (statements == null || statements.size() != 1) {
      return null;
    }
    List<MemberType> locals = PathRangeMatcher.localsOf(flowNode);
    // Only the first-met local counts, so a block using two locals still matches; the other
    // Context2 slots stay null and false.
    return locals.isEmpty() ? null : new MergeAnalyzer.Context2(null, locals.get(0), null, false, statements);
  }
}
