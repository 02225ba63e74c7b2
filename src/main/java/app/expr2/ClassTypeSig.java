/*
 * Holds a type name with parallel lists of argument names and bound nodes, and renders it as an
 * at-sign, the name passed through ClassRegistry's mapper, and an optional parenthesised list.
 * render picks one of three layouts from typeArgs: no list, a single special argument printed
 * without its name, or name-separator-bound entries. Bounds are read by the same index as
 * typeArgs, so bounds must be at least as long. copy deep-copies the bounds but shares name and
 * typeArgs with the original.
 */
package app.expr2;

import app.remap.ClassRegistry;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.List;

public class ClassTypeSig extends BaseNode {
   private static short[] encoded = {2985, 3006, 2995, 2986, 3002, 8144, 8141, 8144};

   public final String name;
   public final List<String> typeArgs;
   public final List<? extends BaseNode> bounds;


   @Override
   public WrappingTextBuilder render(int pad, IndexMap mappings) {
      WrappingTextBuilder sb = new WrappingTextBuilder();
      sb.pad(pad);
      sb.buffer.append('@');
      String typeName = ClassRegistry.mapper().mapName(CodeGenUtils.internalName(name));
      sb.buffer.append(typeName);

      byte mode;
      // Mode 2 means no parentheses; mode 3 means exactly one argument equal to a decoded string,
      // so only its bound is printed; mode 1 prints each name, a decoded separator and then the
      // bound.
      if (typeArgs.isEmpty()) {
         mode = 2;
      } else if (typeArgs.size() == 1 && decodeString(0, 5, 3039).equals(typeArgs.get(0))) {
         mode = 3;
      } else {
         mode = 1;
      }

      if (mode != 2) {
         sb.buffer.append('(');
         boolean newlineAfterParen;
         // Per-argument line breaks happen only in mode 1 with a non-negative pad. For example,
         // pad 2 puts each argument on its own line padded to 3 and the closing parenthesis on a
         // new line padded to 2.
         if (mode != 3 && pad >= 0) {
            newlineAfterParen = false;
         } else {
            newlineAfterParen = true;
         }
         for (int i = 0; i < typeArgs.size(); i++) {
            if (!newlineAfterParen) {
               sb.newLine();
               sb.pad(pad + 1);
            }
            if (mode != 3) {
               String argName = typeArgs.get(i);
               sb.buffer.append(argName);
               sb.buffer.append(decodeString(5, 8, 8176));
            }
            BaseNode bound = bounds.get(i);
            // Bounds render at pad 0 so that they stay inline within their argument entry.
            sb.append(bound.render(0, mappings));
            // A comma follows every argument except the last.
            if (i < typeArgs.size() - 1) {
               sb.buffer.append(',');
            }
         }
         if (!newlineAfterParen) {
            sb.newLine();
            sb.pad(pad);
         }
         sb.buffer.append(')');
      }
      return sb;
   }

   public ClassTypeSig(String name, List<String> typeArgs, List<? extends BaseNode> bounds) {
      super(13);
      this.name = name;
      this.typeArgs = typeArgs;
      this.bounds = bounds;
   }

   @Override
   public BaseNode copy() {
      List<BaseNode> boundCopies = new ArrayList<>();
      for (BaseNode bound : bounds) {
         boundCopies.add(bound.copy());
      }
      ClassTypeSig copy = new ClassTypeSig(name, typeArgs, boundCopies);
      copy.addIds(ids);
      return copy;
   }

   @Override
   public List<BaseNode> getChildren() {
      return new ArrayList<>(bounds);
   }

   private static String decodeString(int from, int to, int key) {
      char[] cs = new char[to - from];
      for (int i = 0; i < to - from; i++) {
         cs[i] = (char) (encoded[from + i] ^ key);
      }
      return new String(cs);
   }


   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      }
      if (!(obj instanceof ClassTypeSig)) {
         return false;
      }
      ClassTypeSig other = (ClassTypeSig) obj;
      return name.equals(other.name) && Utils.equalLists(typeArgs, other.typeArgs) && Utils.equalLists(bounds, other.bounds);
   }
}
