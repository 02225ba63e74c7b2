/*
 * Holds per-method state for the rename pass. The reference node, name table, method entry and
 * scope are fixed at construction, while the flow graph, member list and resolved flag are filled
 * in later; resolveInfo builds the flow graph from the parent node on first use and caches it.
 */
package app.rename;

import app.codegen.ReferenceNode;
import app.location.TaggedNode;
import app.pelvivik.MethodEntry;
import flowgraph.FlowBuilder;
import flowgraph.FlowGraph;
import graph.Context2;
import graph.IntPair;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassContext {
   public final ReferenceNode parent;
   public final Context2 table;
   public final MethodEntry source;
   public final TaggedNode scope;
   public final Set<String> seenNames = new HashSet<String>();
   public FlowGraph info;
   public List<IntPair> memberList;
   public boolean resolved;

   public ClassContext(ReferenceNode parent, Context2 table, MethodEntry source, TaggedNode scope) {
      super();
      this.parent = parent;
      this.table = table;
      this.source = source;
      this.scope = scope;
   }

   public FlowGraph resolveInfo() {
      // With no parent node nothing is built and null is returned; once info is set, later calls
      // reuse it without rebuilding.
      if (this.info == null && this.parent != null) {
         this.info = (new FlowBuilder()).build(this.parent);
      }

      return this.info;
   }

   @Override
   public String toString() {
      return this.source.ownerName;
   }
}
