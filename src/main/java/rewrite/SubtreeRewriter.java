package rewrite;

import app.access.AccessMode;
import analysis.ConstraintMap;
import app.expr.NewObjectNode;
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
      } else if (node instanceof NewObjectNode) {
         NewObjectNode expr = (NewObjectNode)node;
         // Only the node's type is swapped. Changed records that a match happened, while done is
         // set whether or not it matched.
         if (expr.declaredType.equals(this.target)) {
            expr.type = this.replacement;
            this.changed = true;
         }

         // only the first object creation reached is inspected
         this.done = true;
         return node;
      } else {
         return super.rewrite(node, path, context, mode);
      }
   }

   public SubtreeRewriter(ClassType replacement, Type target) {
      super(8);
      this.replacement = replacement;
      this.target = target;
   }
}
