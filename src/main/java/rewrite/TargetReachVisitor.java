/*
 * Worklist callback that follows predecessor edges backward from start and sets the shared flag
 * once a node's content uses the target member.
 */
package rewrite;

import analysis.PrioritizedItem;
import analysis.VarCollector;
import functional.VisitCallback;
import app.tree7.GraphNode;
import app.model.ClassNode;
import app.model.MemberType;
import app.expr3.BinaryTerm;
import app.worklist.Sink;

import java.util.concurrent.atomic.AtomicBoolean;

public class TargetReachVisitor implements VisitCallback {
	public final GraphNode start;
	public final PrioritizedItem item;
	public final MemberType target;
	public final AtomicBoolean flag;
	
	public TargetReachVisitor(GraphNode start, PrioritizedItem item,
			MemberType target, AtomicBoolean flag) {
		this.start = start;
		this.item = item;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public void visit(Object node, Object sink) {
		GraphNode n = (GraphNode) node;
		Sink s = (Sink) sink;
		
		// The start node and nodes labelled with item are passed through without their content
		// being inspected.
		if ((start == n) || n.labels.contains(item)) {
			for (GraphNode next:n.predecessors)
				s.add(next);
			
			return;
		}
		
		ClassNode term = n.content;
		
		if (term instanceof BinaryTerm) {
			BinaryTerm bt = (BinaryTerm) term;
			MemberType tmp = bt.key;
			// A BinaryTerm keyed by the target ends this branch without setting the flag, since
			// this check comes first.
			if (target.equals(tmp))
				return;
		}
		
		VarCollector vc = new VarCollector(0);
		term.collectInto(vc);
		
		// A use ends this branch too; the flag is only ever set to true, never cleared.
		if (vc.contains(target)) {
			flag.set(true);
			return;
		}
		
		for (GraphNode next:n.predecessors)
			s.add(next);
	}
	
}
