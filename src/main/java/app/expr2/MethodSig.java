/*
 * Models an assignment-like node joining a left target and a right value, with operatorIndex
 * choosing one of OPERATOR_NAMES or, at -1, a default operator string. createBuilder bounds one
 * side by comparing the type categories of both sides. render prints the left side (or just a
 * field name, or nothing at all), then the operator and the right side, putting a type prefix on
 * the right side when the types do not match. getPriority and getDepth both report 13, and
 * getDefaultType follows the left operand.
 */
package app.expr2;

import app.remap.ClassLookup;
import app.remap.ClassRegistry;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import app.pelvivik.MemberRef;
import decompile.fold.CodeGenUtils;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MethodSig extends BaseNode {
   private static short[] encoded = {321, 330, 348, 321, 2022, 2027, 2043, 2022, 7420, 7414, 7393, 7420, 2898, 2909, 2895, 2898, 5319, 5313, 5338, 5319, 11705, 11749, 11684, 11705, 5761, 5887, 5788, 5761, 3942, 3939, 3963, 3942, 1667, 1695, 1695, 1694, 1667, 10633, 10647, 10647, 10644, 10633, 6627, 6653, 6653, 6653, 6654, 6627, 7378, 7364, 7363, 7363, 7380, 7391, 7365, 7374, 7378, 7389, 7376, 7362, 7362, 7374, 7391, 7390, 7381, 7380, 9508, 6010, 5756, 5729, 5756};
   public BaseNode left;
   public BaseNode right;
   /**
    * -1 selects the default operator; any other value indexes OPERATOR_NAMES and must fall within
    * its 11 entries.
    */
   public int operatorIndex = -1;

   public static final String[] OPERATOR_NAMES = {decodeString(0, 4, 353), decodeString(4, 8, 1990), decodeString(8, 12, 7388), decodeString(12, 16, 2930), decodeString(16, 20, 5351), decodeString(20, 24, 11673), decodeString(24, 28, 5793), decodeString(28, 32, 3910), decodeString(32, 37, 1699), decodeString(37, 42, 10665), decodeString(42, 48, 6595)};

   /** An assignment used as a value binds loosest of all. */
   @Override
   public int getPriority() {
      return 13;
   }

   public MethodSig(BaseNode left, BaseNode right, Set<Integer> ids) {
      super(2);
      this.left = left;
      this.right = right;
      addIds(ids);
   }

   private static String decodeString(int from, int to, int key) {
      char[] cs = new char[to - from];
      for (int i = 0; i < to - from; i++) {
         cs[i] = (char) (encoded[from + i] ^ key);
      }
      return new String(cs);
   }


   @Override
   public Constraints createBuilder() {
      Constraints cs = new Constraints();
      TypeDescriptor leftType = left.getDefaultType();
      TypeDescriptor rightType = right.getDefaultType();
      int leftCat = leftType.category;
      int rightCat = rightType.category;

      // The side with the lower category gets the upper bound. For example, left category 5 and
      // right category 3 bounds right by the type for sort 5. Equal categories bound left by the
      // intersection of both types.
      if (leftCat > rightCat) {
         cs.addUpper(right, TypeDescriptor.fromSort(leftCat));
      } else if (leftCat < rightCat) {
         cs.addUpper(left, rightType);
      } else {
         cs.addUpper(left, TypeDescriptor.intersect(leftType, rightType));
      }
      return cs;
   }

   @Override
   public BaseNode copy() {
      MethodSig node = new MethodSig(left.copy(), right.copy(), ids);
      node.operatorIndex = operatorIndex;
      return node;
   }

   @Override
   public WrappingTextBuilder render(int pad, IndexMap mappings) {
      TypeDescriptor leftType = left.getDefaultType();
      TypeDescriptor rightType = right.getDefaultType();

      boolean skipLeft = false;
      boolean suppressLeft = false;
      BaseNode leftNode = left;
      // nodeType 5 is treated as a FieldRef, and the class currently held in ClassRegistry's
      // context is searched for that field by name and type name.
      if (leftNode.nodeType == 5) {
         FieldRef fieldRef = (FieldRef) leftNode;
         ClassLookup.ClassEntry reader = ClassRegistry.context().currentClass;
         if (reader != null) {
            MemberRef member = reader.classFile.getField(fieldRef.name, fieldRef.nameType.name);
            if (member != null) {
               // A constant reference whose member has flag bit 16 set prints only the bare field
               // name instead of the left node's full rendering.
               if (fieldRef.constant && member.hasFlag(16)) {
                  suppressLeft = true;
               }
               // If the current class's index names contain the member's name joined with its
               // descriptor, the whole node renders as empty text and registers no ids.
               if (reader.getIndex() != null && reader.getIndex().names.contains(Utils.concat(member.name, member.descriptor))) {
                  skipLeft = true;
               }
            }
         }
      }
      if (skipLeft) {
         return new WrappingTextBuilder();
      }

      WrappingTextBuilder sb = new WrappingTextBuilder();
      if (suppressLeft) {
         FieldRef fr = (FieldRef) left;
         String fieldName = fr.name;
         sb.buffer.append(fieldName);
      } else {
         WrappingTextBuilder leftSb = left.render(pad, mappings);
         sb.append(leftSb);
      }

      // A constant right side is retyped to the left type before it renders.
      if (right.nodeType == 3) {
         ConstantNode cn = (ConstantNode) right;
         cn.setType(leftType);
      }
      WrappingTextBuilder rightSb = right.render(pad, mappings);

      String operator;
      // There are three exits. An explicit operator or compatible types, and likewise a non-object
      // right type with left sort 8, append the operator and the right side unchanged. Every other
      // case gets a type prefix on the right side.
      if (operatorIndex != -1 || leftType.isCompatibleWith(rightType)) {
         operator = operatorIndex == -1 ? decodeString(68, 71, 5724) : OPERATOR_NAMES[operatorIndex];
         sb.buffer.append(operator);
         sb.append(rightSb);
         mappings.addKeys(ids);
         return sb;
      }
      if (!rightType.equals(TypeDescriptor.OBJECT_TYPE_2) && leftType.sort == 8) {
         operator = operatorIndex == -1 ? decodeString(68, 71, 5724) : OPERATOR_NAMES[operatorIndex];
         sb.buffer.append(operator);
         sb.append(rightSb);
         mappings.addKeys(ids);
         return sb;
      }
      int rightDepth = right.getDepth();
      int wrapThreshold = Lookup.i[29];
      String wrapEnd = decodeString(66, 67, 9485);
      String wrapStart = decodeString(67, 68, 5970);
      // The right text is wrapped only when its depth reaches the threshold read from
      // Lookup.i[29]; the prefix holding the formatted left type is then put in front of it.
      if (rightDepth >= wrapThreshold) {
         rightSb.wrap(wrapStart, wrapEnd);
      }
      String typePrefix = androidx.activity.result.a_2.a(wrapStart).append(CodeGenUtils.formatType(leftType, true)).append(wrapEnd).toString();
      rightSb.prepend(typePrefix);
      operator = operatorIndex == -1 ? decodeString(68, 71, 5724) : OPERATOR_NAMES[operatorIndex];
      sb.buffer.append(operator);
      sb.append(rightSb);
      mappings.addKeys(ids);
      return sb;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (!(obj instanceof MethodSig)) {
         return false;
      }
      MethodSig other = (MethodSig) obj;
      // operatorIndex takes part in equality, so the same operands with different operators are
      // not equal.
      return Utils.equalObjects(left, other.left) && Utils.equalObjects(right, other.right) && this.operatorIndex == other.operatorIndex;
   }

   @Override
   public TypeDescriptor getDefaultType() {
      return left.getDefaultType();
   }

   @Override
   public int getDepth() {
      return 13;
   }

   @Override
   public List<BaseNode> getChildren() {
      ArrayList<BaseNode> children = new ArrayList<>();
      children.add(left);
      children.add(right);
      return children;
   }

   @Override
   public void replaceChild(BaseNode old, BaseNode replacement) {
      if (old == left) {
         left = replacement;
      }
      if (old == right) {
         right = replacement;
      }
   }
}
