/*
 * Matches a named pair whose name reference has a target with index equal to depth, and captures
 * the pair under label when a label is set.
 */
package html.select;

import app.node.ReferenceInfo;
import ast.NamedPair;
import ast.Node2;
import ast.TypeKeys;

public class ElementIndexEvaluator extends BaseEvaluator {
  public final String label;
  public final int depth;

  public ElementIndexEvaluator(int depth) {
    this.depth = depth;
    this.label = null;
  }
  public ElementIndexEvaluator(int level, String label) {
    this.depth = level;
    this.label = label;
  }

  @Override
  public boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof NamedPair) {
      Node2 pr = (NamedPair) el;
      ReferenceInfo ref = pr.getValue(TypeKeys.NAME_KEY);
      // Pairs without a name reference, or whose reference has no target, never match.
      if (ref != null && ref.hasTarget() && ref.getTarget().index == depth) {
        if (label != null) {
          ctx.capture(label, pr);
        }
        return true;
      }
    }
    return false;
  }
}
