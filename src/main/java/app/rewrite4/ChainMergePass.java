/*
 * A Function2 over one Graph.Block that checks each pair of adjacent statements and returns
 * Boolean true when at least one pair was merged.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.functional.Function2;
import app.nodes.ProgressLogger;
import app.tree7.FlowNode;
import java.util.List;

/**
 * Joins a declaration without a value to the assignment of the same local right after it: T x;
 * x = v; becomes T x = v;. True when the block changed.
 */
public class ChainMergePass implements Function2 {
  public final Graph graph;

  public ChainMergePass(Graph graph) {
    this.graph = graph;
  }

  @Override
  public Object apply(Object input) {
    List<FlowNode> items = ((Graph.Block) input).nodes;
    boolean merged = false;
    // The bound i + 1 < size keeps the pair in range, so a block with fewer than two statements
    // returns false. The list is never shortened, so each pair is checked once and several merges
    // can happen in one call.
    for (int i = 0; i + 1 < items.size(); i++) {
      if (!(items.get(i).payload instanceof ProgressLogger) || !(items.get(i + 1).payload instanceof DeclNode)) {
        continue;
      }
      ProgressLogger declaration = (ProgressLogger) items.get(i).payload;
      DeclNode assignment = (DeclNode) items.get(i + 1).payload;
      // An assignment already marked hasDecl is skipped, so running the pass a second time on the
      // same block returns false. The assigned local must equal the declaration's value: int x;
      // followed by x = 5; marks x = 5 as the declaration.
      if (!assignment.hasDecl && assignment.member.equals(declaration.value)) {
        assignment.hasDecl = true;
        items.get(i).setComment("");
        merged = true;
      }
    }
    return merged;
  }
}
