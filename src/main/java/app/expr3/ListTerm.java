/*
 * Holds an ordered list of class-type items together with sorting, ordering and limit settings
 * that are carried along unchanged. The scope and location passes rewrite each item in place. copy
 * maps the items and shares the settings. Rendering prints each item on its own line, or a fixed
 * placeholder when the list is empty.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.SequenceNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typeref.TypeRef;

import java.util.List;

public class ListTerm extends BaseNode {
   private static short[] cipherTable = {1651, 366, 367, 364, 363, 383, 358, 382, 4498, 4496, 4482, 4500, 4561};

   public final TypeRef sorting;
   public final PrioritizedItem ordering;
   public final PrioritizedItem limit;
   public List<ClassType> items;

   public ListTerm(Coverage context, List<ClassType> items, TypeRef sorting, PrioritizedItem ordering, PrioritizedItem limit) {
      super(context);
      this.items = items;
      this.sorting = sorting;
      this.ordering = ordering;
      this.limit = limit;
   }

   @Override
   public Coverage getCoverage() {
      return Coverage.combine(this, this.items);
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      // Items are mapped through the copy context, while sorting, ordering and limit are shared
      // with the original.
      return new ListTerm(context, copyContext.copyAll(items), sorting, ordering, limit);
   }

   @Override
   public Node getAnnotations() {
      // Only items, sorting and limit feed the annotation node.
      return new SequenceNode(items, sorting, limit);
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
      for (int i = 0; i < items.size(); i++) {
         // Replaces each element by index, so the items list must support set; size and order stay
         // the same.
         items.set(i, items.get(i).substitute(env, store, owner));
      }
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
      for (int i = 0; i < items.size(); i++) {
         items.set(i, visitor.rewriteExpression(items.get(i), store, owner, AccessMode.CLASS));
      }
   }

   public boolean isEmpty() {
      return items.isEmpty();
   }

   @Override
   public final boolean matches(Object o, EqualityChecker compare) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (ListTerm.class != o.getClass()) {
         return false;
      } else {
         ListTerm term = (ListTerm) o;
         // The checker must be a DefaultEqualityChecker or the cast throws ClassCastException;
         // only the items take part, not sorting, ordering or limit.
         return ((DefaultEqualityChecker) compare).equalCollections(items, term.items);
      }
   }

   @Override
   public void collectInto(RefCollector collector) {
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      // An empty list still writes a placeholder followed by a separator. Each item of a non-empty
      // list is wrapped in a fixed prefix and the same one-char suffix that the empty case uses.
      if (items.isEmpty()) {
         writer.write(decodeChars(1, 8, 266)).write(decodeChars(0, 1, 1609)).writeSeparator();
      } else {
         for (ClassType item : items) {
            writer.write(decodeChars(8, 13, 4593)).apply(item).append(decodeChars(0, 1, 1609)).endLine();
         }
      }

      return writer;
   }

   // Decodes a slice of the XOR-masked table with the given mask.
   private static String decodeChars(int start, int end, int mask) {
      // Yields end minus start chars, each a table entry XORed with the mask.
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (cipherTable[start + index] ^ mask);
      }

      return new String(chars);
   }
}
