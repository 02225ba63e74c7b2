/*
 * Edge filter that swaps literals and field references for new literals naming members from the
 * class context's table. replaceRefs maps a literal through fieldMap by its index, and a field
 * reference through nameMap by owner, name and type name. Each hit adds the pair to the table's
 * member list. filter returns 2 for a type-2 node whose left side is a mapped field of the target
 * class, and for a mode-2 block when the target is kind 2 and the source owner matches a fixed
 * name; otherwise it rewrites the node and returns 0.
 */
package app.rename;

import app.expr2.Block;
import app.expr2.BaseNode;
import app.expr2.FieldRef;
import app.expr2.Literal;
import app.expr2.MethodSig;
import app.remap.ClassLookup.ClassEntry;
import app.sets.Utils;
import flowgraph.FlowGraph.EdgeFilter;
import graph.IntPair;

import java.util.Map;

public class ReferenceRewriter implements EdgeFilter {
   public final ClassEntry target;
   public final Map nameMap;
   public final ClassContext classCtx;
   public final Map fieldMap;
   private static short[] encoded = new short[]{782, 859, 860, 859, 838, 780};

   public ReferenceRewriter(ClassEntry target, Map nameMap, ClassContext classCtx, Map fieldMap) {
      super();
      this.target = target;
      this.nameMap = nameMap;
      this.classCtx = classCtx;
      this.fieldMap = fieldMap;
   }

   /**
    * Returns the replacement for this node, or null when the node itself is kept; in that case its
    * children have already been rewritten in place.
    */
   public final BaseNode replaceRefs(BaseNode node) {
      if (node.nodeType == 12) {
         int index = ((Literal)node).index;
         if (this.fieldMap.containsKey(index)) {
            IntPair pair = (IntPair)this.fieldMap.get(index);
            this.classCtx.table.memberList.add(pair);
            return new Literal(pair.first, this.classCtx.table.nameOf(pair), this.classCtx.table, -1);
         }
      } else if (node.nodeType == 5) {
         FieldRef field = (FieldRef)node;
         String key = Utils.concat3(field.owner, field.name, field.nameType.name);
         if (this.nameMap.containsKey(key)) {
            IntPair pair = (IntPair)this.nameMap.get(key);
            this.classCtx.table.memberList.add(pair);
            return new Literal(pair.first, this.classCtx.table.nameOf(pair), this.classCtx.table, -1);
         }
      }

      // Rescan the children after every replacement
      restart:
      while (true) {
         int changed = 1;

         while(changed != 0) {
            changed = 0;

            for (BaseNode child : node.getChildren()) {
               BaseNode replacement = this.replaceRefs(child);
               if (replacement != null) {
                  node.replaceChild(child, replacement);
                  continue restart;
               }
            }
         }

         return null;
      }
   }

   @Override
   public int filter(BaseNode node) {
      if (node.nodeType == 2) {
         BaseNode left = ((MethodSig)node).left;
         if (left.nodeType == 5) {
            FieldRef field = (FieldRef)left;
            String className = this.target.classFile.className;
            if (field.owner.equals(className) && this.nameMap.containsKey(Utils.concat3(className, field.name, field.nameType.name))) {
               // Returning here skips the rewrite of this node.
               return 2;
            }
         }
      }

      if (this.target.kind == 2 && decode(0, 6, 818).equals(this.classCtx.source.ownerName) && node.nodeType == 8) {
         Block block = (Block)node;
         if (block.mode == 2) {
            // The block is stored on the target entry before the same return code is given.
            this.target.block = block;
            return 2;
         }
      }

      this.replaceRefs(node);
      return 0;
   }

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encoded[start + i] ^ key);
      }

      return new String(chars);
   }
}
