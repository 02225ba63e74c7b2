/*
 * Represents an array element access as an expression-tree node holding the array and index
 * subexpressions plus a fallback element type. render prints the array operand, wrapped when
 * needed, and then the index in square brackets. It registers the node's ids in the IndexMap
 * between those two steps. createBuilder bounds only the index type, and getDefaultType derives
 * the element type from the array operand. The array and index fields are mutable so that
 * replaceChild can swap them in place, and getChildren returns them in that order.
 */
package app.expr2;

import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ArrayAccessSig extends BaseNode {
   /**
    * Character codes read by decodeString; each call XORs a different slice with its own key, so
    * this one table yields several strings.
    */
   private static short[] encoded = {2660, 4657, 7156, 7156};

   public BaseNode array;
   public BaseNode index;
   public final TypeDescriptor type;

   public ArrayAccessSig(BaseNode array, BaseNode index, TypeDescriptor type, Set<Integer> ids) {
      super(1);
      this.array = array;
      this.index = index;
      this.type = type;
      addIds(ids);
   }

   /**
    * Builds a string of to - from chars, each the entry of encoded starting at index from XOR key;
    * a to below from makes the array size negative and throws.
    */
   private static String decodeString(int from, int to, int key) {
      char[] cs = new char[to - from];
      for (int i = 0; i < to - from; i++) {
         cs[i] = (char) (encoded[from + i] ^ key);
      }
      return new String(cs);
   }


   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      // Only the index is constrained here; the array operand and the result get no constraint
      // from this node.
      constraints.addUpper(index, TypeDescriptor.RESERVED_15);
      constraints.addLower(index, TypeDescriptor.INT);
      return constraints;
   }

   @Override
   public WrappingTextBuilder render(int pad, IndexMap mappings) {
      WrappingTextBuilder sb = array.render(pad, mappings);
      int arrayDepth = array.getDepth();
      String wrapEnd = decodeString(0, 1, 2637);
      // A positive depth reported by the array operand wraps its rendered text in decoded strings
      // before the brackets are added.
      if (arrayDepth > 0) {
         sb.wrap(decodeString(1, 2, 4633), wrapEnd);
      }
      // When the array operand's own type has zero dimensions, its text is further wrapped with a
      // prefix made of a decoded string plus the formatted one-dimensional object array type.
      if (array.getDefaultType().dimensions == 0) {
         TypeDescriptor objectArrayType = TypeDescriptor.OBJECT_TYPE_2.withDimensions(1);
         String typePrefix = androidx.activity.result.a_2.a(decodeString(2, 4, 7132)).append(CodeGenUtils.formatType(objectArrayType, true)).append(wrapEnd).toString();
         sb.wrap(typePrefix, wrapEnd);
      }
      // This node's ids go into mappings before the index subtree renders.
      mappings.addKeys(ids);
      sb.buffer.append('[');
      sb.append(index.render(pad, mappings));
      sb.buffer.append(']');
      return sb;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (!(obj instanceof ArrayAccessSig)) {
         return false;
      }
      ArrayAccessSig other = (ArrayAccessSig) obj;
      return Utils.equalObjects(array, other.array) && Utils.equalObjects(index, other.index);
   }

   @Override
   public BaseNode copy() {
      return new ArrayAccessSig(array.copy(), index.copy(), type, ids);
   }

   @Override
   public TypeDescriptor getDefaultType() {
      // A NULL array type has no element type to derive, so a copy of the constructor's type is
      // used; otherwise the array type's elementType supplies the result.
      TypeDescriptor arrType = array.getDefaultType();
      if (arrType.equals(TypeDescriptor.NULL)) {
         return type.copy();
      }
      return arrType.elementType();
   }

   @Override
   public List<BaseNode> getChildren() {
      ArrayList<BaseNode> children = new ArrayList<>();
      children.add(array);
      children.add(index);
      return children;
   }

   @Override
   public void replaceChild(BaseNode old, BaseNode replacement) {
      if (old == array) {
         array = replacement;
      }
      if (old == index) {
         index = replacement;
      }
   }

   @Override
   public int getPriority() {
      // Bitwise AND with 1 gives 1 only when both children's priorities are odd, and 0 otherwise.
      return array.getPriority() & index.getPriority() & 1;
   }
}
