/*
 * Holds the two builder type descriptors and folds a list of parts into a left-nested tree of op
 * 50 Lookup nodes.
 */
package decompile.fold;

import app.expr2.BaseNode;
import app.expr2.Lookup;
import descriptor3.TypeDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * String concatenation: the builder types whose append chains ExpressionSimplifier folds, and the
 * operator tree that replaces such a chain.
 */
public final class ConcatNodes {
   public static final TypeDescriptor PRIMARY_TYPE = new TypeDescriptor("java/lang/StringBuilder", true);
   public static final TypeDescriptor SECONDARY_TYPE = new TypeDescriptor("java/lang/StringBuffer", true);

   private ConcatNodes() {
   }

   /** The parts joined left to right by the concatenation operator (op 50); at least two parts. */
   public static BaseNode create(List<BaseNode> parts, Set<Integer> ids) {
      // Fewer than two parts makes get throw; every node receives the same ids set.
      BaseNode result = new Lookup(50, Arrays.asList(parts.get(0), parts.get(1)), ids);
      for (int i = 2; i < parts.size(); i++) {
         // Each pass wraps the tree built so far, so parts a, b, c become Lookup(Lookup(a, b), c).
         result = new Lookup(50, Arrays.asList(result, parts.get(i)), ids);
      }
      return result;
   }
}
