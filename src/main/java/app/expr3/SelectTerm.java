/*
 * Represents selecting a list of dependency columns from a source member. The constructor derives
 * a row type from the columns and adds it to the source's metadata, and copy repeats this for the
 * mapped source. Only the location pass changes state, by rewriting source. Equality covers
 * columns and source but not extra.
 */
package app.expr3;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.MergeNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Type;
import app.event.Event;
import resolver.DependencyNode;
import app.typeref.TypeRef;

import java.util.List;

public class SelectTerm extends BaseNode {
   private static short[] cipherTable = {4106, 4104, 4125, 4106, 4097, 4169, 8172, 8164, 6425, 6120, 6113, 6120, 3214};

   public final List<DependencyNode.Edge> columns;
   public PrioritizedItem extra;
   public MemberType source;

   public SelectTerm(Coverage coverage, List<DependencyNode.Edge> columns, MemberType from) {
      super(coverage);
      this.columns = columns;
      this.source = from;
      // With no columns, nothing is registered on the source.
      if (!columns.isEmpty()) {
         // Combine the column types into one row type and register it on the source.
         TypeRef combined = new TypeRef();
         // Each column's node becomes a TypeRef with the same code 13. The first is added before
         // the loop, so a loop starting at 1 covers the rest; three columns add refs for indexes
         // 0, 1 and 2.
         combined.add(new TypeRef(columns.get(0).node, 13));
         int count = columns.size();

         for (int index = 1; index < count; index++) {
            combined.add(new TypeRef(columns.get(index).node, 13));
         }

         // Only a composite result is normalized before the row type is built.
         if (combined.isComposite()) {
            combined.resolved.normalize();
         }

         Type rowType = combined.build();
         TypeRef typeRef = new TypeRef(rowType, 13, true);
         // add runs on every constructor call, so copy adds another entry to the mapped source.
         source.getMetadata().add(typeRef);
      }
   }

   @Override
   public Coverage getCoverage() {
      return context;
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      // The columns list is shared, not copied. extra is set after construction because the
      // constructor does not take it.
      SelectTerm copy = new SelectTerm(context, columns, copyContext.mapTarget(source));
      copy.extra = extra;
      return copy;
   }

   @Override
   public Node getAnnotations() {
      return new MergeNode(columns, extra, source);
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
      source = visitor.visitMember(source, store, owner, AccessMode.MEMBER);
   }

   @Override
   public final boolean matches(Object o, EqualityChecker compare) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (SelectTerm.class != o.getClass()) {
         return false;
      } else {
         SelectTerm term = (SelectTerm) o;
         // Requires a DefaultEqualityChecker for the cast; columns are compared first, then
         // source.
         if (!((DefaultEqualityChecker) compare).equalCollections(columns, term.columns)) {
            return false;
         } else {
            return compare.equalObjects(source, term.source);
         }
      }
   }

   @Override
   public void collectInto(RefCollector collector) {
   }

   @Override
   public MemberType getSuperType() {
      return source;
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      // Writes a leading token, the columns list's toString between fixed text, the source, and
      // fixed closing text.
      return writer.writeToken(decodeChars(0, 6, 4201))
            .write("" + decodeChars(6, 8, 8132) + columns + decodeChars(8, 9, 6457))
            .apply(source).write(decodeChars(9, 12, 6088)).write(decodeChars(12, 13, 3317)).endLine();
   }

   @Override
   public void visitAll(Collector2<ClassNode> collector) {
      MemberType member = source;
      // Only an Event source reaches the collector, with a null third argument; other sources are
      // skipped.
      if (member instanceof Event) {
         collector.handle((Event) member, owner, null);
      }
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
