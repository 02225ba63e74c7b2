/*
 * Pairs a dependency table with a set of class-type items. The set starts empty and is filled only
 * by copy or by callers through the public field. The scope and location passes leave it
 * untouched, and rendering prints a fixed prefix followed by the table's scope.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.Expr;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import resolver.DependencyNode;

import java.util.HashSet;
import java.util.Set;

public class SetTerm extends BaseNode {
   private static short[] cipherTable = {2732, 2730, 2721, 2808, 2723, 2808};

   public final Set<ClassType> items;
   public final DependencyNode table;

   public SetTerm(Coverage context, DependencyNode table) {
      super(context);
      this.items = new HashSet<>();
      this.table = table;
   }

   @Override
   public Coverage getCoverage() {
      return context;
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      SetTerm copy = new SetTerm(context, table);

      for (ClassType item : items) {
         // Items are mapped one by one into a fresh HashSet, so mapped items that are equal
         // collapse into one.
         copy.items.add(copyContext.mapElement(item));
      }

      return copy;
   }

   @Override
   public Node getAnnotations() {
      return new Expr(table);
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
   }

   @Override
   public boolean matches(Object o, EqualityChecker compare) {
      // Any two SetTerm instances match, whatever their items or table.
      return SetTerm.class == o.getClass();
   }

   @Override
   public void collectInto(RefCollector collector) {
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      // Uses the scope's toString, so table and its scope must be non-null.
      return writer.write(decodeChars(0, 6, 2776)).write(table.scope.toString()).endLine();
   }

   // Decodes a slice of the XOR-masked table with the given mask.
   private static String decodeChars(int start, int end, int mask) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (cipherTable[start + index] ^ mask);
      }

      return new String(chars);
   }
}
