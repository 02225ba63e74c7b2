/*
 * Blanks, through setComment(""), each statement of one Graph Block whose DeclNode payload stores
 * a RefNode read of the very member it assigns, and returns whether any statement was blanked;
 * Graph.applyPass runs it over every Block.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.expr.RefNode;
import app.functional.Function2;
import app.tree7.FlowNode;

/** Drops the assignments of a local to itself (x = x;). True when the block changed. */
public class ChainRule implements Function2 {
  public final Graph graph;

  public ChainRule(Graph graph) {
    this.graph = graph;
  }

  @Override
  public Object apply(Object input) {
    boolean changed = false;
    for (FlowNode item : ((Graph.Block) input).nodes) {
      if (item.payload instanceof DeclNode) {
        DeclNode assignment = (DeclNode) item.payload;
        // hasDecl rules out declarations, so only plain reassignments are dropped.
        if (!assignment.hasDecl && assignment.enclosing instanceof RefNode
            && ((RefNode) assignment.enclosing).ref.equals(assignment.member)) {
          item.setComment("");
          changed = true;
        }
      }
    }
    return changed;
  }
}
