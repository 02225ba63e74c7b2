package rewrite;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analysis.Checks;
import analysis.PrioritizedItem;
import app.expr.ValueExpr;
import app.expr3.ColumnNode;
import app.expr3.LeafNode;
import app.expr3.NullNode;
import app.expr3.RootNode;
import app.expr3.SelectTerm;
import app.expr3.SetTerm;
import app.expr3.UnaryNode;
import app.expr3.ValueNode2;
import app.functional.BiConsumer;
import app.model.ClassNode;
import app.model.ClassType;
import app.tree7.GraphNode;
import app.worklist.Sink;

/**
 * Walks successors from a start node. It gathers labels of set terms that contain root, and
 * records value nodes whose unwrapped child equals root.
 */
public class CollectVisitor implements BiConsumer {
   public final ClassType root;
   public final Set targets;
   public final Map entries;
   public final Set visited;
   public final Set pending;

   @Override
   public void accept(Object element, Object worklist) {
      GraphNode node = (GraphNode)element;
      Sink outgoing = (Sink)worklist;
      ClassNode expr = node.content;
      if (expr instanceof SetTerm) {
         SetTerm set = (SetTerm)expr;
         if (set.items.contains(this.root)) {
            this.targets.add(set.table.scope);
            List preds = node.successors;
            int count = preds.size();

            // Successor 0 (the try body) is skipped. Later select terms contribute extra and null
            // nodes contribute input, and other kinds add nothing.
            for(int k = 1; k < count; ++k) {
               ClassNode parent = ((GraphNode)preds.get(k)).content;
               PrioritizedItem label;
               if (parent instanceof SelectTerm) {
                  label = ((SelectTerm)parent).extra;
               } else {
                  if (!(parent instanceof NullNode)) {
                     continue;
                  }
                  label = ((NullNode)parent).input;
               }
               this.targets.add(label);
            }
         }
      }

      if (expr instanceof ValueNode2) {
         ValueNode2 xform = (ValueNode2)expr;
         ClassType sub = xform.child;

         ClassType target;
         // unwrap nested value expressions
         for(target = this.root; sub instanceof ValueExpr; sub = ((ValueExpr)sub).operand) {
         }

         if (target.equals(sub)) {
            // A matching value node ends the walk on this path, and its successors are never
            // queued.
            this.entries.put(node, xform);
            this.visited.add(node);
            // A sole successor of unary, leaf, root or column kind is recorded in pending.
            if (node.successors.size() == 1) {
               GraphNode only = node.successors.get(0);
               ClassNode sub1 = only.content;
               if (!(sub1 instanceof UnaryNode) && !(sub1 instanceof LeafNode) && !(sub1 instanceof RootNode) && !(sub1 instanceof ColumnNode)) {
                  return;
               }

               this.pending.add(only);
            }

            return;
         }
      }

      this.visited.add(node);
      // Inside a labelled region, only successors that also carry a target label are followed.
      // Elsewhere, all successors are queued.
      if (Checks.containsLabel(node.labels, this.targets)) {
         Iterator predIterator = node.successors.iterator();

         while(predIterator.hasNext()) {
            GraphNode pred = (GraphNode)predIterator.next();
            if (Checks.containsLabel(pred.labels, this.targets)) {
               outgoing.add(pred);
            }
         }
      } else {
         outgoing.addAll(node.successors);
      }

   }

   public CollectVisitor(ClassType root, Set targets, Map entries, Set visited, Set pending) {
      this.root = root;
      this.targets = targets;
      this.entries = entries;
      this.visited = visited;
      this.pending = pending;
   }
}
