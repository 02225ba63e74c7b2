/*
 * Writes resolved types into the NodeBuckets table, at the slot named by `context`: the bucket
 * comes from getSize and the order from getIndex. A type variable replaces the chained node whose
 * order matches with a ValueNode that holds the literal. Class and inner-class types get their
 * type argument simplified through `stack` and are stored with setTarget. The constructor does not
 * set `context`, so it must be assigned before any visit.
 */
package app.inline;

import androidx.activity.result.d_2;
import app.model9.Segment;
import typeflow.Node;
import typeflow.NodeBuckets;
import typeflow.ValueNode;
import descriptor2.ClassType;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.Term;
import descriptor2.Visitable2;

public class SegmentCollector extends d_2 {
   public ExprSimplifier stack = new ExprSimplifier(1);
   public NodeBuckets target;
   public Segment context;

   public SegmentCollector(NodeBuckets target) {
      super(7);
      this.target = target;
   }

   // Replaces the chained node whose order matches the current index with a node for the literal.
   @Override
   public void visitTypeVariable(Literal literal) {
      NodeBuckets buckets = this.target;
      int bucket = this.context.getSize();
      int order = this.context.getIndex();
      Node[] entries = buckets.buckets;
      // An out-of-range bucket, or a chain with no node of that order, leaves the table untouched.
      if (bucket < entries.length) {
         Node previous = null;
         Node next;
         for (Node current = entries[bucket]; current != null; current = next) {
            int currentOrder = current.order;
            if (currentOrder == order) {
               Node replacement = new ValueNode(bucket, currentOrder, literal, current.label);
               // The chain links through `parent`, so the replacement inherits the link and the
               // nodes after it stay reachable. It also keeps the old node's order and label.
               replacement.parent = current.parent;
               if (previous == null) {
                  buckets.buckets[bucket] = replacement;
                  return;
               }

               // Splices the replacement in after `previous`, which drops `current` from the
               // chain.
               previous.parent = replacement;
               return;
            }

            next = current.parent;
            previous = current;
         }

      }
   }

   public ClassType resolveStack(ClassType classType) {
      // Returns the same instance when there is no type argument, or when simplifying it leaves it
      // identical. Otherwise it returns a copy carrying the simplified argument.
      Visitable2 typeArgument = classType.typeArgument;
      if (typeArgument != null) {
         this.stack.clearResult();
         typeArgument.acceptVisitor(this.stack);
         Term simplified = (Term)this.stack.result;
         if (typeArgument != simplified) {
            classType = classType.withTypeArgument(simplified);
         }
      }

      return classType;
   }

   @Override
   public void visitClass(ClassType classType) {
      this.target.setTarget(this.context.getSize(), this.context.getIndex(), this.resolveStack(classType));
   }

   @Override
   public void visitInnerClass(Group group) {
      this.target.setTarget(this.context.getSize(), this.context.getIndex(), this.resolveStack(group));
   }
}
