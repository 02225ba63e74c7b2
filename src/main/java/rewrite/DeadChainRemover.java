/*
 * Rewrites the nodes reached from each node holding a ReferenceNode. A CollectVisitor traversal
 * from that node's successors fills a visited set, a map from nodes to ValueNode2 values, and the
 * copyDone set. A map entry is set aside when ReachableCollector, run under the entry's labels
 * minus the reference node's, reaches a node outside the allowed kinds. Visited nodes then get the
 * reference's binding label. Kept entries are cleared or given an ExpressionNode, set-aside
 * entries get a WrapperTerm, and copyDone nodes get the label only when their predecessors all
 * carry it.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.expr.ValueExpr;
import app.tree7.GraphNode;
import app.model.ClassNode;
import app.model.ClassType;
import app.expr3.BaseNode;
import app.expr3.ColumnNode;
import app.expr3.ExpressionNode;
import app.expr3.LeafNode;
import app.expr3.ReferenceNode;
import app.expr3.UnaryNode;
import app.expr3.ValueNode2;
import app.expr3.WrapperTerm;
import app.worklist.Worklist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DeadChainRemover {
	private static short[] encoded={4564, 4566, 4567, 4560, 4557, 4566, 4555, 4572, 4545, 4560, 4557, 4537};
	
	public static void pruneChains(List<GraphNode> nodes) {
		List<GraphNode> refNodes = new ArrayList<GraphNode>();
		
		for (GraphNode node:nodes)
			if (ReferenceNode.class.isInstance(node.content))
				refNodes.add(node);
		
		for (GraphNode refNode:refNodes) {
			ReferenceNode ref = (ReferenceNode) refNode.content;
			
			ClassType target = ref.child;
			// Unwraps nested ValueExpr layers so the comparison below is made against the
			// innermost operand.
			while (target instanceof ValueExpr)
				target = ((ValueExpr) target).operand;
			
			Worklist<GraphNode> wl;
			
			Set<GraphNode> visited = new HashSet<GraphNode>();
			Map<GraphNode, ValueNode2> conflicting = new LinkedHashMap<GraphNode, ValueNode2>();
			Set<GraphNode> setDone = new HashSet<GraphNode>();
			Set<GraphNode> copyDone = new HashSet<GraphNode>();
			
			wl = new Worklist<GraphNode>(refNode.successors,
					new CollectVisitor(target, setDone,
							conflicting, visited, copyDone));
			
			wl.traverse();
			
			// The reference node itself stays out of the labelling below even when the traversal
			// reached it.
			visited.remove(refNode);
			
			Set<GraphNode> invalid = new HashSet<GraphNode>();
			Iterator<GraphNode> iterator 
				= conflicting.keySet().iterator();
			
			while (iterator.hasNext()) {
				GraphNode entry = iterator.next();
				
				Set<PrioritizedItem> before = entry.labels;
				Set<PrioritizedItem> after = new HashSet<PrioritizedItem>(before);
				// The traversal from an entry uses its labels minus those of the reference node.
				after.removeAll(refNode.labels);
				
				List<GraphNode> reachable
					= new ArrayList<GraphNode>();
				
				wl = new Worklist<GraphNode>(entry,
						new ReachableCollector(after, entry, visited, reachable));
				
				wl.traverse();
				
				// any reachable node of another kind keeps this entry from being rewritten
				for (GraphNode n:reachable) {
					ClassNode c = n.content;
					
					Class<? extends ClassNode> clazz = c.getClass();
					
					// The first three are exact class checks, so their subclasses count as another
					// kind; LeafNode subclasses are accepted.
					if (clazz == ColumnNode.class ||
							clazz == UnaryNode.class ||
							clazz == WrapperTerm.class ||
							c instanceof LeafNode)
						continue;
					
					invalid.add(entry);
					// Removing through the iterator keeps the map loop valid and leaves only
					// entries whose reachable nodes all passed.
					iterator.remove();
					break;
				}
			}
			
			PrioritizedItem tovar = ref.binding;
			
			for (GraphNode n:visited)
				n.labels.add(tovar);
			
			for (Map.Entry<GraphNode, ValueNode2> n:conflicting.entrySet()) {
				ValueNode2 vn = n.getValue();
				ClassType t = vn.child;
				
				GraphNode k = n.getKey();
				
				// An entry whose value equals the reference's target is emptied; the others get an
				// ExpressionNode of that value, owned by the node.
				if (target.equals(t)) {
					k.clear();
					continue;
				}
				
				ExpressionNode o = new ExpressionNode(t);
				
				Objects.requireNonNull(k);
				o.owner = k;
				k.content = o;
			}
			
			for (GraphNode n:invalid) {
				// The node's string form is appended to a prefix built from the table.
				BaseNode o = new WrapperTerm(decode(0, 12, 4505) + n);
				
				Objects.requireNonNull(n);
				o.owner = n;
				n.content = o;
			}
			
			iterator = copyDone.iterator();
			
			// A copy node is labelled only if all its predecessors already are; one with no
			// predecessors is always labelled.
			while (iterator.hasNext()) {
				GraphNode n = iterator.next();
				
				boolean tag = true;
				
				Iterator<GraphNode> succs
					= n.predecessors.iterator();
				
				while (succs.hasNext()) {
					GraphNode m = succs.next();
					
					if (!m.labels.contains(tovar))
						tag = false;
				}
				
				if (tag)
					n.labels.add(tovar);
			}
		}
	}
	
	/**
	 * Builds a string of j-i characters, each being the table entry at i+l XOR-ed with k; j may
	 * not exceed the table's twelve entries.
	 */
	private static String decode(int i, int j, int k) {
		char[] cs = new char[j-i];
		for (int l=0;l<j-i;l++)
			cs[l] = (char) (encoded[i+l]^k);
		return new String(cs);
	}
}
