/*
 * Holds three separate passes over a method's statements. One fills in states and flags a clash in
 * Limits, one picks each block's first statement, and one gives shared switch targets their own
 * entry nops.
 */
package rewrite;

import analysis.Marker;
import analysis.PrioritizedItem;
import app.collect.IntBox;
import app.config.DirectiveSet;
import app.expr3.RootNode;
import app.graph4.GraphBuilder;
import app.layout.ExecutionContext;
import app.model.MemberType;
import app.resolve.Resolver;
import app.rules.Limits;
import app.tree7.GraphNode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Passes on the values and the blocks of the statement graph. */
public class GraphRewriter {

	/**
	 * Works out the values live at each statement; a place reached with definitions of different
	 * kinds where paths meet is a clash, which sets the SHAPE flag for the rule chains.
	 */
	public static void transformPhis(ExecutionContext method, List<GraphNode> nodes, IntBox ids, Resolver env,
			DirectiveSet directives, Limits limits) {
		// States must be filled in before the scan. The first primary entry marked EMPTY adds
		// SHAPE and ends the method, so the flag is added at most once per call.
		GraphNode.propagateStates(method, nodes);
		for (GraphNode node : nodes) {
			for (Map.Entry<MemberType, Marker> entry : node.state.primary.entrySet()) {
				if (entry.getValue() == Marker.EMPTY) {
					limits.flags.add(Limits.ChangeFlag.SHAPE);
					return;
				}
			}
		}
	}

	/** The first statement of each block in code order is where the block starts. */
	public static void processBlocks(List<GraphNode> nodes, Resolver env, DirectiveSet directives, Limits limits) {
		Set<PrioritizedItem> started = new HashSet<>();
		for (GraphNode node : nodes)
			if (node.pivot != null)
				started.add(node.pivot);
		for (GraphNode node : nodes) {
			for (PrioritizedItem label : node.labels) {
				// The label counts as started even when this statement already has a pivot, so
				// such a block gets no pivot on any later statement.
				if (started.add(label) && node.pivot == null)
					node.setPivot(label);
			}
		}
	}

	/**
	 * A case of a multi-way branch that other statements also reach gets a nop of its own in front,
	 * so each case is entered only from the branch.
	 */
	public static List<GraphNode> splitSwitchCases(List<GraphNode> nodes, GraphBuilder builder, DirectiveSet directives) {
		List<GraphNode> result = new ArrayList<>(nodes);
		for (GraphNode node : nodes) {
			if (node.successors.size() <= 2)
				continue;
			for (int i = 0; i < node.successors.size(); i++) {
				GraphNode target = node.successors.get(i);
				if (target.predecessors.size() <= 1)
					continue;
				// The entry nop copies the target's labels and takes a position just before it, so
				// after sorting it sits in front of the case.
				GraphNode entry = new GraphNode(target.labels, new RootNode(), target.info.insertBefore());
				node.successors.set(i, entry);
				// Only this branch is moved onto the entry; other predecessors still reach the
				// target directly.
				target.unlinkPredecessor(node);
				entry.addPredecessor(node);
				entry.addSuccessor(target);
				target.addPredecessor(entry);
				result.add(entry);
			}
		}
		NodeListUtils.sortAndLink(result);
		return result;
	}
}
