/*
 * Edge filter that scans a node and all its descendants for invocations (node type 10) that are
 * super calls on the configured type, and records a name for each parameter into the shared map,
 * keyed by IntPair(slot, 0). Parameters below the limit take their names from the class context's
 * table, looked up from literal arguments. Later parameters take names from the parent context's
 * table, lengthened until they clash with no name already in the current table.
 */
package app.rename;

import app.expr2.Block;
import app.expr2.BaseNode;
import app.expr2.InvokeExpr;
import app.expr2.Literal;
import text.StringUtils;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import flowgraph.FlowGraph.EdgeFilter;
import graph.IntPair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NameAssigner implements EdgeFilter {
   public final ClassContext classCtx;
   public final TypeDescriptor nameGen;
   public final boolean keepNames;
   public final MethodDescriptor layout;
   public final int limit;
   public final Map assigned;
   public final ClassContext parentCtx;
   private static short[] encoded = new short[]{5349};

   public NameAssigner(ClassContext classCtx, TypeDescriptor nameGen, boolean keepNames, MethodDescriptor layout, int limit, Map assigned, ClassContext parentCtx) {
      super();
      this.classCtx = classCtx;
      this.nameGen = nameGen;
      this.keepNames = keepNames;
      this.layout = layout;
      this.limit = limit;
      this.assigned = assigned;
      this.parentCtx = parentCtx;
   }

   @Override
   public final int filter(BaseNode root) {
      ClassContext context = this.classCtx;
      TypeDescriptor type = this.nameGen;
      boolean keep = this.keepNames;
      MethodDescriptor method = this.layout;
      int max = this.limit;
      Map names = this.assigned;
      ClassContext parent = this.parentCtx;
      // The root is added to its own descendants, so an invocation at the root is also handled.
      List<BaseNode> nodes = root.collectDescendants(true);
      nodes.add(root);
      Iterator<BaseNode> iterator = nodes.iterator();

      while(true) {
         BaseNode node;
         do {
            if (!iterator.hasNext()) {
               // This is the only exit: the result is 0 once every node has been checked.
               return 0;
            }

            node = iterator.next();
         } while(node.nodeType != 10);

         InvokeExpr invoke = (InvokeExpr)node;
         Map nameMap = context.table.names;
         Collection existing = nameMap != null ? nameMap.values() : Collections.emptySet();
         // Rebuilt for each invocation from the current table's names, so names added while
         // handling one invocation do not carry over to the next.
         HashSet used = new HashSet();
         used.addAll(existing);
         if (invoke.isSuperCall && type.equals(invoke.declaredType)) {
            Block body = invoke.body;
            int slot;
            // slot and offset start at (1^1)=0 when keepNames is true and at (0^1)=1 when false;
            // offset skips that many leading arguments, and slot is the starting slot index.
            int offset = slot = (keep ? 1 : 0) ^ 1;

            for(int i = 0; i < method.params.length; ++i) {
               IntPair key = new IntPair(slot, 0);
               String name;
               if (i < max) {
                  BaseNode arg = body.arguments.get(offset + i);
                  // Only literal arguments (node type 12) get a name; any other argument leaves
                  // its key unmapped.
                  if (arg.nodeType == 12) {
                     name = context.table.nameFor(new IntPair((Literal)arg));
                     names.put(key, name);
                  }
               } else {
                  // Extend the name until it no longer clashes with one already in use
                  for(name = parent.table.nameFor(key); used.contains(name); name = StringUtils.append(name, decode(0, 1, 5277))) {
                  }

                  used.add(name);
                  names.put(key, name);
               }

               // Advances by the parameter's size, so with sizes 1, 2, 1 and a starting slot of 1
               // the keys are 1, 2 and 4.
               slot += method.params[i].size;
            }
         }
      }
   }

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encoded[start + i] ^ key);
      }

      return new String(chars);
   }
}
