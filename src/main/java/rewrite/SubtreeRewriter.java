package rewrite;

import app.access.AccessMode;
import analysis.ConstraintMap;
import app.expr.ResultNode;
import app.model.ClassType;
import app.model.TypeMembers;
import app.typemodel.Type;
import codec.BaseVisitor;

public class SubtreeRewriter extends BaseVisitor {
   public Type target;
   public ClassType replacement;
   public boolean done = false;
   public boolean changed = false;

   @Override
   public ClassType rewriteExpression(ClassType node, ConstraintMap path, TypeMembers context, AccessMode mode) {
      // Once done is set, every later node is returned as is, without descending into it.
      if (this.done) {
         return node;
      } else if (node instanceof ResultNode) {
         ResultNode expr = (ResultNode)node;
         // Only its outer instance (first argument) is swapped. Changed records that a match happened, while done is
         // set whether or not it matched.
         if (expr.getOutputType().equals(this.target) && !expr.children.isEmpty()) {
            expr.children.set(0, this.replacement);
            this.changed = true;
         }

         // only the first object creation reached is inspected
         this.done = true;
         return node;
      } else {
         return super.rewriteExpression(node, path, context, mode);
      }
   }

   public SubtreeRewriter(ClassType replacement, Type target) {
      super(8);
      this.replacement = replacement;
      this.target = target;
   }
}
