/*
 * Groups a fixed sequence of class nodes that can be copied, compared, rendered and exposed as
 * type parameters but not analysed directly. visitAll, setScope, setLocation, collectInto,
 * getOuter and getSuperType each throw a LoadException with its own message. getAnnotations throws
 * UnsupportedOperationException. Callers must therefore work on the child terms themselves, for
 * example through getTypeParameters.
 */
package app.expr3;

import app.access.AccessVisitor;
import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.config.LoadException;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SequenceTerm extends BaseNode {
   private static short[] cipherTable = {2523, 2528, 2535, 2557, 2532, 2540, 2472, 2534, 2535, 2556, 2472, 2538, 2541,
         2472, 2557, 2555, 2529, 2534, 2543, 2472, 2539, 2535, 2533, 2552, 2535, 2557, 2534, 2540, 2472, 2555, 2556,
         2537, 2556, 2541, 2533, 2541, 2534, 2556, 2555, 2472, 2528, 2541, 2554, 2541, 4802, 4857, 4862, 4836, 4861,
         4853, 4785, 4863, 4862, 4837, 4785, 4851, 4852, 4785, 4836, 4834, 4856, 4863, 4854, 4785, 4850, 4862, 4860,
         4833, 4862, 4836, 4863, 4853, 4785, 4834, 4837, 4848, 4837, 4852, 4860, 4852, 4863, 4837, 4834, 4785, 4857,
         4852, 4835, 4852, 2723, 2712, 2719, 2693, 2716, 2708, 2768, 2718, 2719, 2692, 2768, 2706, 2709, 2768, 2693,
         2691, 2713, 2718, 2711, 2768, 2707, 2719, 2717, 2688, 2719, 2693, 2718, 2708, 2768, 2691, 2692, 2705, 2692,
         2709, 2717, 2709, 2718, 2692, 2691, 2768, 2712, 2709, 2690, 2709, 1275, 1216, 1223, 1245, 1220, 1228, 1160,
         1222, 1223, 1244, 1160, 1226, 1229, 1160, 1245, 1243, 1217, 1222, 1231, 1160, 1227, 1223, 1221, 1240, 1223,
         1245, 1222, 1228, 1160, 1243, 1244, 1225, 1244, 1229, 1221, 1229, 1222, 1244, 1243, 1160, 1216, 1229, 1242,
         1229, 2696, 1819, 658, 681, 686, 692, 685, 677, 737, 687, 686, 693, 737, 675, 676, 737, 692, 690, 680, 687,
         678, 737, 674, 686, 684, 689, 686, 692, 687, 677, 737, 690, 693, 672, 693, 676, 684, 676, 687, 693, 690, 737,
         681, 676, 691, 676, 6313, 6290, 6293, 6287, 6294, 6302, 6362, 6292, 6293, 6286, 6362, 6296, 6303, 6362, 6287,
         6281, 6291, 6292, 6301, 6362, 6297, 6293, 6295, 6282, 6293, 6287, 6292, 6302, 6362, 6281, 6286, 6299, 6286,
         6303, 6295, 6303, 6292, 6286, 6281, 6362, 6290, 6303, 6280, 6303};

   public List<ClassNode> terms;

   public SequenceTerm(Coverage context, ClassNode... terms) {
      super(context);
      // Arrays.asList gives a fixed-size list backed by the argument array: set works, but add or
      // remove throws UnsupportedOperationException, and later changes to a passed-in array show
      // through.
      this.terms = Arrays.asList(terms);
   }

   @Override
   public Coverage getCoverage() {
      return context;
   }

   @Override
   public ClassNode copy(CopyContext copyContext) {
      // Each child is deep-copied in order. The list of Object is turned back into a ClassNode
      // array, which works because every element came from a ClassNode copy.
      ArrayList<Object> newTerms = new ArrayList<>();

      for (ClassNode child : terms) {
         newTerms.add(child.copy(copyContext));
      }

      return new SequenceTerm(context, newTerms.toArray(new ClassNode[0]));
   }

   @Override
   public void visitAll(Collector2<ClassNode> collector) {
      // The message is a 44-char slice of the table; each throwing method uses a different slice.
      throw new LoadException(decodeChars(0, 44, 2440));
   }

   @Override
   public Node getAnnotations() {
      throw new UnsupportedOperationException();
   }

   @Override
   public void setScope(Environment2 env, ConstraintMap store) {
      throw new LoadException(decodeChars(88, 132, 2800));
   }

   @Override
   public void setLocation(AccessVisitor visitor, ConstraintMap store) {
      throw new LoadException(decodeChars(44, 88, 4753));
   }

   @Override
   public final boolean matches(Object o, EqualityChecker compare) {
      if (o == null) {
         return false;
      } else if (o == this) {
         return true;
      } else if (SequenceTerm.class != o.getClass()) {
         return false;
      } else {
         SequenceTerm other = (SequenceTerm) o;
         // The checker must be a DefaultEqualityChecker; the terms are compared as collections.
         return ((DefaultEqualityChecker) compare).equalCollections(terms, other.terms);
      }
   }

   @Override
   public void collectInto(RefCollector collector) {
      throw new LoadException(decodeChars(178, 222, 705));
   }

   @Override
   public CodeWriter apply(CodeWriter writer) {
      // A single opening char and separator come before the terms, each of which renders itself,
      // and a closing char and separator come after; an empty sequence writes just the two
      // delimiters.
      writer.write(decodeChars(176, 177, 2803)).writeSeparator();

      for (ClassNode term : terms) {
         term.apply(writer);
      }

      writer.write(decodeChars(177, 178, 1894)).writeSeparator();
      return writer;
   }

   @Override
   public ClassType getOuter() {
      throw new LoadException(decodeChars(222, 266, 6394));
   }

   @Override
   public List<ClassNode> getTypeParameters() {
      // Returns the live fixed-size list, so callers share it with this node.
      return this.terms;
   }

   @Override
   public MemberType getSuperType() {
      throw new LoadException(decodeChars(132, 176, 1192));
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
