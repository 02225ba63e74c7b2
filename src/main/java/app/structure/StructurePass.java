/*
 * Runs one of four tidying passes, picked by pass, over the statement lists of a structured body.
 * process tidies only the root's own list, while processAll walks the whole tree with a fresh
 * NodeStack and visit tidies every list it reaches. Pass 1 does all its work in
 * transformExpression, simplifying each rewritten condition; passes 2 to 4 work in tidy.
 */
package app.structure;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.ast2.SequenceNode2;
import app.ast2.TextNode;
import app.expr.Expression;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.TypeMembers;
import app.tree7.FlowNode;
import codec.BaseVisitor;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Tidying passes over a structured body; kind picks the pass. 1: conditions are simplified (run as
 * a statement rewriter). 2 and 4: the statements blanked by earlier passes (empty text that no jump
 * reaches) leave their lists, 2 in every list of the tree, 4 in the body's own list. 3: a nested
 * unbraced list without a label is spliced into the list that holds it.
 */
public class StructurePass extends BaseVisitor implements Visitor {
  public final int pass;

  public StructurePass(int pass) {
    super(8);
    this.pass = pass;
  }

  /**
   * Touches the root's own list only; nested lists stay as they are.
   */
  public void process(FlowNode root) {
    if (root.payload instanceof SequenceNode2) {
      tidy((SequenceNode2) root.payload);
    }
  }

  public void processAll(FlowNode root) {
    root.applyVisitor(this, new NodeStack());
  }

  @Override
  public Node visit(Node node, NodeStack stack) {
    // Restores the visitor's context for this node before tidying, so later rewrites see the right
    // enclosing state.
    node.restoreContext(this, stack);
    if (node instanceof SequenceNode2) {
      tidy((SequenceNode2) node);
    }
    return node;
  }

  public void tidy(SequenceNode2 list) {
    if (pass == 3) {
      // A ListIterator lets the inner list be removed and its items inserted in place at the
      // cursor; the inserted items are not returned by next, so a list nested inside them is not
      // spliced in this sweep.
      ListIterator<FlowNode> items = list.items.listIterator();
      while (items.hasNext()) {
        FlowNode item = items.next();
        // A list that some jump reaches keeps its place, since splicing would lose the target.
        if (item.payload instanceof SequenceNode2 && item.predecessors.isEmpty()) {
          SequenceNode2 inner = (SequenceNode2) item.payload;
          if (!inner.flagged && inner.guard == null) {
            items.remove();
            for (FlowNode moved : inner.items) {
              items.add(moved);
            }
          }
        }
      }
      return;
    }
    Iterator<FlowNode> items = list.items.iterator();
    while (items.hasNext()) {
      FlowNode item = items.next();
      // The size check is made on every item after earlier removals, so the list never drops below
      // one item: a list of two blank statements loses the first and keeps the second.
      if (list.items.size() > 1 && item.payload instanceof TextNode && item.payload.isReady()
          && item.predecessors.isEmpty() && item.toString().isEmpty()) {
        items.remove();
      }
    }
  }

  @Override
  public Expression transformExpression(Expression condition, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
    Expression rewritten = super.transformExpression(condition, ssa, statement, mode);
    // Every pass runs the inherited rewrite; only pass 1 also simplifies the result.
    return pass == 1 ? rewritten.simplify() : rewritten;
  }
}
