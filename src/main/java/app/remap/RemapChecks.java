/*
 * Decides whether an expression tree uses only permitted members. It gathers the root and all its
 * descendants and checks each node's type, looking member nodes up in the class context's table.
 */
package app.remap;

import java.util.List;

import app.expr2.BaseNode;
import app.expr2.Literal;
import app.rename.ClassContext;
import graph.IntPair;

public final class RemapChecks {
   /**
    * Any node of type 5 fails at once, and types other than 5 and 12 are ignored. A type-12 member
    * passes if the table lists it, or if its name equals one constant or ends with another;
    * otherwise the result is false.
    */
   public static boolean allMembersAllowed(BaseNode root, ClassContext context) {
      List<BaseNode> nodes = root.collectDescendants(true);
      nodes.add(root);

      for (BaseNode node : nodes) {
         int level = node.nodeType;
         if (level != 5) {
            if (level != 12) {
               continue;
            }

            IntPair member = new IntPair((Literal)node);
            if (context.table.memberList.contains(member)) {
               continue;
            }

            String name = context.table.nameFor(member);
            if (name.equals(decodeString(0, 4, 4275)) || name.endsWith(decodeString(4, 9, 9121))) {
               continue;
            }
         }

         return false;
      }

      return true;
   }

   /**
    * XORs each table element in [start, end) with the key to rebuild one constant string.
    */
   private static String decodeString(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encodedStrings[start + i] ^ key);
      }

      return new String(chars);
   }

   private static short[] encodedStrings = new short[]{4295, 4315, 4314, 4288, 9103, 9173, 9161, 9160, 9170};
}
