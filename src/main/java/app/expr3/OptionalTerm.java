/*
 * Wraps an optional child expression plus an extra prioritized item, where a null child means
 * absent. Most operations skip their work when the child is null. The scope pass only checks that
 * substitution leaves the child unchanged. Annotation and rendering both pick an inherited item by
 * whether the child is present.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.ChildCheck;
import app.config.LoadException;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;

public class OptionalTerm extends BaseNode {
   private static short[] cipherTable = {8153, 8187, 8180, 8125, 8174, 8122, 8163, 8191, 8174, 8122, 8169, 8175, 8170,
         8170, 8181, 8168, 8174, 8122, 8168, 8191, 8170, 8182, 8187, 8185, 8179, 8180, 8189, 8122, 8185, 8181, 8180,
         8190, 8179, 8174, 8179, 8181, 8180, 8169, 128, 159, 158, 155, 146, 215, 223, 3807, 3801, 3806, 3790, 1556,
         1565, 2931, 2940, 2940, 2931, 2870, 2877, 2871, 2848, 2931, 1284};

   public Expression child;
   public PrioritizedItem extra;

   public OptionalTerm(Coverage context, Expression child, PrioritizedItem extra) {
      super(context);
      this.child = child;
      this.extra = extra;
   }

   @Override
   public Coverage getCoverage() {
      return Coverage.factory.combine(this, new Coverable[] {child});
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
      // Substitution must return the very same child object; any other result aborts loading with
      // a LoadException, and the substituted value is never stored.
      if (child != null) {
         ClassType expression = child;
         if (expression.substitute(env, store, owner) != child) {
            throw new LoadException(decodeChars(0, 38, 8090));
         }
      }
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
      if (child != null) {
         // Unlike setScope, this pass stores the transformed child.
         child = visitor.transformExpression(child, store, owner, AccessMode.CLASS);
      }
   }

   @Override
   public final boolean matches(Object o, EqualityChecker compare) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (OptionalTerm.class != o.getClass()) {
         return false;
      } else {
         OptionalTerm term = (OptionalTerm) o;
         // Only the children are compared; extra is ignored.
         return compare.equalMatchers(child, term.child);
      }
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      // The mapped child is cast back to Expression, so the copy context must map an Expression to
      // an Expression; extra is shared.
      return new OptionalTerm(context, (Expression) copyContext.mapElement(child), extra);
   }

   @Override
   public void collectInto(RefCollector collector) {
      if (child != null) {
         child.setEnclosing(collector);
      }
   }

   @Override
   public Node getAnnotations() {
      // itemAt takes index 0 when the child is absent and 1 when it is present, and that item's
      // imports go into the annotation.
      return new ChildCheck(context, child, extra, itemAt(child == null ? 0 : 1).getMembers().getAllImports());
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      // Output is a fixed opening, then either a fixed placeholder or the child, then fixed text,
      // then a line naming the item chosen by the same 0-or-1 index as getAnnotations.
      writer.write(decodeChars(38, 45, 247));
      if (child == null) {
         writer.write(decodeChars(45, 49, 3755));
      } else {
         writer.apply(child);
      }

      writer.write(decodeChars(49, 51, 1597));
      writer.write("" + decodeChars(51, 60, 2899) + itemAt(child == null ? 0 : 1).getMembers().getName() + decodeChars(60, 61, 1343))
            .endLine();
      return writer;
   }

   // Decodes a slice of the XOR-masked table with the given mask.
   private static String decodeChars(int start, int end, int mask) {
      // Each char is the table entry XORed with the mask.
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (cipherTable[start + index] ^ mask);
      }

      return new String(chars);
   }
}
