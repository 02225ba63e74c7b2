/*
 * Walks a block's nodes as overlapping adjacent pairs and looks for two DeclNode payloads that
 * assign each other's member. When it finds such a pair, it calls setComment("") on the second
 * node of the pair.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.expr.RefNode;
import app.functional.Function2;
import app.tree7.FlowNode;
import java.util.List;

/**
 * Drops the second of a pair x = y; y = x; (the copy back changes nothing). True when the block
 * changed.
 */
public class PairRule implements Function2 {
  public final Graph graph;

  public PairRule(Graph graph) {
    this.graph = graph;
  }

  @Override
  public Object apply(Object input) {
    List<FlowNode> items = ((Graph.Block) input).nodes;
    boolean changed = false;
    // The bound i + 1 < size keeps both indexes in range, so a block with zero or one nodes never
    // enters the loop and returns false.
    for (int i = 0; i + 1 < items.size(); i++) {
      if (!(items.get(i).payload instanceof DeclNode) || !(items.get(i + 1).payload instanceof DeclNode)) {
        continue;
      }
      DeclNode first = (DeclNode) items.get(i).payload;
      DeclNode second = (DeclNode) items.get(i + 1).payload;
      // Example: the first has member a and enclosing ref b, and the second has no declaration of
      // its own, member b and enclosing ref a. Both refs equal the other's member, so they match.
      if (!second.hasDecl && first.enclosing instanceof RefNode && second.enclosing instanceof RefNode
          && ((RefNode) first.enclosing).ref.equals(second.member)
          && ((RefNode) second.enclosing).ref.equals(first.member)) {
        items.get(i + 1).setComment("");
        changed = true;
      }
    }
    return changed;
  }
}
