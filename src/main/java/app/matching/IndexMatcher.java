/*
 * Picks the context for the resource pattern from the locals of a flow node. Exactly two locals
 * give a Context2 of resource then exception, with null as its first part. Any other count gives
 * null, so no context is chosen.
 */
package app.matching;

import app.layout.ClassInfo;
import app.model.MemberType;
import app.tree7.FlowNode;
import java.util.List;

/**
 * The resource block whose finally uses the resource and the saved primary exception: the first
 * local met is the resource, the second the exception; the strict pattern must match as well.
 */
public class IndexMatcher extends ContextSelector {
  public IndexMatcher(ClassInfo info) {
    super(info);
  }

  @Override
  public MergeAnalyzer.Context2 chooseContext(FlowNode flowNode) {
    List<MemberType> locals = PathRangeMatcher.localsOf(flowNode);
    return locals.size() == 2 ? new MergeAnalyzer.Context2(null, locals.get(0), locals.get(1)) : null;
  }
}
