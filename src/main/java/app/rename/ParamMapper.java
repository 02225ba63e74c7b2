/*
 * Edge filter that collects, per class and method key, the literal arguments passed at invocations
 * whose called owner appears in the class map. For each call it builds a list of slots that pair
 * the stored slot value with the literal's pair. It merges that list with any list recorded for
 * the same method by earlier calls and stores the result in the shared renamed map. It also sets
 * the target entry's key from the owning method's owner name and descriptor.
 */
package app.rename;

import app.expr2.Block;
import app.expr2.BaseNode;
import app.expr2.InvokeExpr;
import app.expr2.Literal;
import app.remap.ClassLookup.ClassEntry;
import app.sets.Utils;
import app.pelvivik.MethodEntry;
import flowgraph.FlowGraph.EdgeFilter;
import graph.IntPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParamMapper implements EdgeFilter {
   public final Map classMap;
   public final ClassEntry context;
   public final Map renamed;
   public final ClassContext owner;

   public ParamMapper(Map classMap, ClassEntry context, Map renamed, ClassContext owner) {
      super();
      this.classMap = classMap;
      this.context = context;
      this.renamed = renamed;
      this.owner = owner;
   }

   @Override
   public final int filter(BaseNode root) {
      Map params = this.classMap;
      ClassEntry entry = this.context;
      Map renamed = this.renamed;
      ClassContext owner = this.owner;
      List<BaseNode> nodes = root.collectDescendants(true);
      nodes.add(root);

      for (BaseNode node : nodes) {
         if (node.nodeType == 10) {
            Block body = ((InvokeExpr)node).body;
            if (body != null && params.containsKey(body.owner)) {
               String className = body.owner;
               ClassEntry target = entry.find(className);
               // Entries of kind 1 are skipped.
               if (target.kind != 1) {
                  List slots = (List)((Map)params.get(className)).get(body.methodKey());
                  // Methods with no recorded slot list are skipped before any per-class map is
                  // created.
                  if (slots == null) {
                     continue;
                  }
                  if (!renamed.containsKey(className)) {
                     renamed.put(className, new HashMap());
                  }

                  ArrayList current = new ArrayList();
                  List merged = current;

                  // Arguments are read by position up to the slot list's size. A slot stays null
                  // when the argument is not a literal or when no slot was recorded at that
                  // position.
                  for(int i = 0; i < slots.size(); ++i) {
                     BaseNode arg = body.arguments.get(i);
                     ParamRenamer.Slot slot = null;
                     if (arg.nodeType == 12 && slots.get(i) != null) {
                        IntPair pair = new IntPair((Literal)arg);
                        slot = new ParamRenamer.Slot(((ParamRenamer.Slot)slots.get(i)).value, pair);
                     }

                     current.add(slot);
                  }

                  // Slots that differ between call sites are cleared
                  List previous = (List)((Map)renamed.get(className)).get(body.methodKey());
                  if (previous != null) {
                     for(int i = 0; i < previous.size(); ++i) {
                        // previous [a, b] and current [a, c] merge to [a, null]; a cleared entry
                        // stays null whatever later calls pass.
                        if (!Utils.equalObjects(previous.get(i), current.get(i))) {
                           previous.set(i, null);
                        }
                     }

                     // The first call stores its own list, and later calls update that stored list
                     // in place.
                     merged = previous;
                  }

                  ((Map)renamed.get(className)).put(body.methodKey(), merged);
                  MethodEntry source = owner.source;
                  // Overwritten on every matching call, so the key reflects the last context
                  // processed.
                  target.key = Utils.concat(source.ownerName, source.descriptor);
               }
            }
         }
      }

      return 0;
   }
}
