/*
 * Converts a codegen node tree, entered through a ReferenceNode, into a FlowGraph. build first
 * drains a worklist of BuildFrames that stands in for recursion: a frame waiting on its children
 * is requeued with a higher step, and frames inside simple conditionals carry EdgeStates that
 * reroute edges leaving a branch. During that walk it creates FlowNodes, records each node's entry
 * and kind-8 landing names in nodeNames, and queues connections as PendingEdges and link rows
 * through recordFlow. It then resolves those records into adjacency lists and edge-key tables, and
 * reorders the nodes by reverse post-order from the root.
 */
package flowgraph;

import decompile.fold.Edge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.expr2.BaseNode;

import app.codegen.ChoiceNode;
import app.codegen.Conditional;
import app.codegen.LoopBlock;
import app.codegen.LoopBlock2;
import app.codegen.Node;
import app.codegen.OptionalNode;
import app.codegen.ReferenceNode;
import app.codegen.StructuredBlock;

import app.transfer.StreamMapper;

import util.NameComparators;

public class FlowBuilder {
	private static short[] encoded = {6807, 6844, 6825, 6817, 6820, 3161, 3186, 3188, 3199, 3425, 3421, 3409, 3408, 3418, 4341, 4291, 4292, 4291, 4318, 5373, 5323, 5324, 5313, 7601};

	public FlowGraph graph;
	/**
	 * Node label to {entry label, kind-8 landing label or null}; negated labels name the extra
	 * node that kind-3 choices and annotated loops add.
	 */
	public final Map<Integer, String[]> nodeNames = new HashMap<>();
	/**
	 * Queued during the walk and resolved only at its end, once every target label has been named.
	 */
	public final List<PendingEdge> pending = new ArrayList<>();
	/**
	 * Rows from recordFlow keyed by entry label: forward rows are {stub, target, branch target,
	 * guarded marker, returning marker}, reverse rows {stub, target, via, returning marker}.
	 */
	public final Map<String, List<String[]>> forwardLinks = new HashMap<>();
	public final Map<String, List<String[]>> reverseLinks = new HashMap<>();
	/**
	 * Entry label of a priority-0 loop mapped to its first out-edge's target label; a resolved
	 * edge from that entry to any other label is noted in graph.renamed.
	 */
	public final Map<String, Integer> depths = new HashMap<>();
	public ReferenceNode input;

	public FlowGraph build(ReferenceNode input) {
		this.input = input;
		this.graph = new FlowGraph();
		// Used as a stack through addFirst, so a node's children finish before its own frame comes
		// back.
		LinkedList<BuildFrame> worklist = new LinkedList<>();
		Map<BuildFrame, FlowNode> resumeEntries = new IdentityHashMap<>();
		worklist.add(new BuildFrame(this, this.input, new LinkedList<>(), null));
		loop:
		while (!worklist.isEmpty()) {
			BuildFrame frame = worklist.removeFirst();
			Node node = frame.node;
			LinkedList<EdgeState> path = frame.path;
			int step = frame.step;
			// Only a frame suspended mid-walk has pending set; it skips the switch and reuses its
			// saved entry and edge list.
			FlowNode entry = frame.pending == null ? null : resumeEntries.remove(frame);
			List<Edge> edges = new ArrayList<>();
			if (frame.pending == null) {
				// Same suffix used to name the annotated loop node, so the kind-2 optional lookup
				// below finds that node.
				String argsSuffix = xorString(0, 5, 6856);
				switch (node.kind) {
				case 5: {
					// Requeue this choice behind its root child, so the root is named before the
					// choice resolves.
					if (step == 0) {
						frame.step = 1;
						worklist.addFirst(frame);
						worklist.addFirst(new BuildFrame(this, node.root, path, null));
						continue loop;
					} else {
						FlowNode rootEntry = this.graph.graph.getByKey(this.nodeNames.get(node.root.label)[0]);
						ChoiceNode choice = (ChoiceNode)node;
						switch (choice.mode) {
						case 0:
							this.nodeNames.put(node.label, new String[] {rootEntry.label, rootEntry.label});
							break;
						// Mode 1 keeps the root's entry for incoming edges and adds a kind-8
						// landing node linked to that entry; the outgoing edge leaves from the new
						// node.
						case 1: {
							edges.add(node.getOutEdgesByKind(0x40000000).get(0));
							entry = new FlowNode(4, node, node.label + xorString(9, 14, 3390));
							entry.annotations = choice.second;
							this.graph.graph.put(entry, entry.label);
							this.pending.add(new PendingEdge(entry.label, node.root.label, 1));
							this.nodeNames.put(node.label, new String[] {rootEntry.label, entry.label});
							// Unless a kind-8 edge to this choice is already queued, one is added
							// from the root's entry to the new node.
							boolean found = false;
							for (PendingEdge p : this.pending) {
								if (p.sourceId.equals(node.label) && p.kind == 8) {
									found = true;
									break;
								}
							}
							if (!found) {
								this.pending.add(new PendingEdge(rootEntry.label, node.label, 8));
							}
							break;
						}
						case 2:
							edges.add(node.getOutEdgesByKind(0x40000000).get(0));
							entry = new FlowNode(4, node, node.label + xorString(9, 14, 3390));
							entry.annotations = choice.second;
							this.graph.graph.put(entry, entry.label);
							this.pending.add(new PendingEdge(entry.label, node.root.label, 1));
							this.nodeNames.put(node.label, new String[] {entry.label, entry.label});
							break;
						// Mode 3: arg takes incoming edges and invoke takes kind-8 edges, both
						// link to args under the negated label, and args links to the root's entry
						// and is where outgoing edges start.
						case 3:
							edges.add(node.getOutEdgesByKind(0x40000000).get(0));
							FlowNode argNode = new FlowNode(3, node, node.label + xorString(14, 19, 4266));
							if (choice.getFirst() != null) {
								argNode.annotations = choice.first;
							}
							this.graph.graph.put(argNode, argNode.label);
							FlowNode argsNode = new FlowNode(4, node, node.label + xorString(9, 14, 3390));
							argsNode.annotations = choice.second;
							this.graph.graph.put(argsNode, argsNode.label);
							FlowNode invokeNode = new FlowNode(5, node, node.label + xorString(19, 23, 5282));
							invokeNode.annotations = choice.third;
							this.graph.graph.put(invokeNode, invokeNode.label);
							this.nodeNames.put(node.label, new String[] {argNode.label, invokeNode.label});
							this.nodeNames.put(-node.label, new String[] {argsNode.label, null});
							this.pending.add(new PendingEdge(argsNode.label, node.root.label, 1));
							this.pending.add(new PendingEdge(argNode.label, -node.label, 1));
							this.pending.add(new PendingEdge(invokeNode.label, -node.label, 1));
							boolean found = false;
							for (PendingEdge p : this.pending) {
								if (p.sourceId.equals(node.label) && p.kind == 8) {
									found = true;
									break;
								}
							}
							if (!found) {
								this.pending.add(new PendingEdge(rootEntry.label, node.label, 8));
							}
							entry = argsNode;
							break;
						default:
							edges.add(node.getOutEdgesByKind(0x40000000).get(0));
							break;
						}
						break;
					}
				}
				case 2:
				case 6:
				case 10:
				case 13:
				case 15: {
					int size = node.kind == 10 ? 2 : node.children.size();
					if (step > size) break;
					OptionalNode optional;
					if (node.kind == 2) {
						optional = (OptionalNode)node;
					} else {
						optional = null;
					}
					LoopBlock2 loop = node.kind == 10 ? (LoopBlock2)node : null;
					// Parent annotations for the first child only, and only when their first
					// element is non-null: optional slots, loop output or block output; kinds 13
					// and 15 pass none.
					List<BaseNode> output = optional != null ? optional.slots : (loop != null ? loop.output : (node.kind == 6 ? ((StructuredBlock)node).output : null));
					if (step < size) {
						frame.step = step + 1;
						worklist.addFirst(frame);
						worklist.addFirst(new BuildFrame(this, node.children.get(step), path, step == 0 && output != null && output.get(0) != null ? output : null));
						continue loop;
					}
					// Once all children ran, the block takes its root child's entry as its own and
					// has no kind-8 name.
					FlowNode rootEntry = this.graph.graph.getByKey(this.nodeNames.get(node.root.label)[0]);
					this.nodeNames.put(node.label, new String[] {rootEntry.label, null});
					if (optional != null && optional.mode == 0) {
						edges.add(node.getOutEdgesByKind(0x40000000).get(0));
						// With slots handed down, the entry is the node named root entry plus the
						// suffix, the name a kind-8 root child gives its annotated node.
						entry = output.get(0) == null ? rootEntry : this.graph.graph.getByKey(rootEntry.label + argsSuffix);
					}
					break;
				}
				case 7:
				case 12: {
					// One fan-out node links to each child's entry; it is named at once, so the
					// children need not run first.
					FlowNode ffNode = new FlowNode(6, node, node.label + xorString(5, 9, 3078));
					this.nodeNames.put(node.label, new String[] {ffNode.label, null});
					this.graph.graph.put(ffNode, ffNode.label);
					List<BuildFrame> children = new LinkedList<>();
					for (Node c : node.children) {
						this.pending.add(new PendingEdge(ffNode.label, c.label, 1));
						LinkedList<EdgeState> subPath = path;
						Conditional ff;
						// For a simple Conditional each child gets its own path copy plus one
						// state: the root child a non-forward one, which starts the else-branch
						// detour on exit, the others a forward one resuming as a kind-4 flow from
						// the input target.
						if (node.kind == 12 && (ff = (Conditional)node).simple) {
							subPath = new LinkedList<>(path);
							subPath.add(c == node.root ? new EdgeState(ff, false, -1, null, null, null, null, null, false) :
								new EdgeState(ff, true, 4, this.input.target, c, c, ffNode, ffNode, true));
						}
						children.add(new BuildFrame(this, c, subPath, null));
					}
					worklist.addAll(0, children);
					break;
				}
				case 8: {
					FlowNode ffNode = new FlowNode(1, node, (LoopBlock)node);
					if (node.inputs != null) {
						ffNode.annotations = node.inputs;
					}
					this.graph.graph.put(ffNode, ffNode.label);
					this.nodeNames.put(node.label, new String[] {ffNode.label, null});
					edges.addAll(node.getOutEdgesByKind(0x40000000));
					List<BaseNode> output = frame.annotations;
					// Parent annotations go to a second node under the negated label; the loop
					// node links to it and edges are walked from it instead.
					if (output != null) {
						FlowNode ffNode2 = new FlowNode(2, node, node.label + argsSuffix);
						ffNode2.annotations = output;
						this.graph.graph.put(ffNode2, ffNode2.label);
						this.nodeNames.put(-node.label, new String[] {ffNode2.label, null});
						this.pending.add(new PendingEdge(ffNode.label, -node.label, 1));
						ffNode = ffNode2;
					}
					entry = ffNode;
					if (node.priority == 0) {
						this.depths.put(entry.label, edges.get(0).target.label);
					}
					break;
				}
				}
			}
			if (entry != null) {
				List<Edge> items = frame.pending == null ? edges : frame.pending;
				for (int i = frame.resumeIndex; i < items.size(); i++) {
					Edge edge = items.get(i);
					// A fresh copy per edge, so states popped while tracing one edge are still
					// there for the next.
					LinkedList<EdgeState> path2 = new LinkedList<>(path);
					FlowNode fromNode = entry;
					FlowNode toNode = fromNode;
					boolean phantom = false;
					Node phantomHdr = null;
					Node via = null;
					Node current = edge.target;
					int kind = edge.kind;
					boolean started = false;
					do {
						EdgeState ctx = !path2.isEmpty() ? path2.getLast() : null;
						if (ctx != null) {
							Conditional owner = ctx.owner;
							if (ctx.forward) {
								// a kind 0x20 edge resumes the flow saved when the branch was entered
								if (kind == 0x20) {
									path2.removeLast();
									current = ctx.from;
									kind = ctx.kind;
									fromNode = ctx.fromNode;
									toNode = ctx.toNode;
									phantomHdr = ctx.to;
									via = ctx.via;
									// The resumed flow counts as guarded only if the conditional
									// has a guard and the state was built with its flag set.
									phantom = owner.guard != null & ctx.flag;
									started = true;
									continue;
								}
								if (!owner.containsDescendant(current)) {
									path2.removeLast();
									continue;
								}
							} else if (!owner.containsDescendant(current)) {
								// leaving the taken branch: walk the else branch first, then resume with the next edge
								recordFlow(entry, owner.elseBranch, 1, started ? fromNode : null, toNode, phantomHdr, via, phantom);
								path2.removeLast();
								Node branchTarget = owner.elseBranch;
								EdgeState state = new EdgeState(owner, true, kind, current, branchTarget, via == null ? branchTarget : via, entry, toNode, false);
								path2.add(state);
								// The else-branch frame runs first and finishes this edge through
								// the pushed state; this frame then resumes at edge i + 1 from the
								// same entry.
								frame.resumeIndex = i + 1;
								frame.pending = items;
								resumeEntries.put(frame, entry);
								worklist.addFirst(frame);
								worklist.addFirst(new BuildFrame(this, branchTarget, path2, null));
								continue loop;
							}
						}
						recordFlow(entry, current, kind, started ? fromNode : null, toNode, phantomHdr, via, phantom);
						break;
					} while (true);
				}
			}
		}
		// The input's target is named only after the walk, so edges queued to it resolve like any
		// other.
		Node root = this.input.target;
		FlowNode rootEntry = new FlowNode(1, root, root.label.toString());
		rootEntry.annotations = new ArrayList<>();
		this.graph.graph.addWithKey(rootEntry, rootEntry.label);
		this.nodeNames.put(root.label, new String[] {rootEntry.label, null});
		for (PendingEdge pend : this.pending) {
			String fromKey = pend.nodeId;
			Integer toKey = pend.sourceId;
			FlowNode stub = this.graph.graph.getByKey(fromKey);
			String[] names = this.nodeNames.get(toKey);
			// Kind-8 edges land on the target's second name, all others on its first; every queued
			// target must be named by now.
			FlowNode realNode = this.graph.graph.getByKey(names[pend.kind == 8 ? 1 : 0]);
			if (!stub.successors.contains(realNode)) {
				stub.successors.add(realNode);
			}
			if (!realNode.predecessors.contains(stub)) {
				realNode.predecessors.add(stub);
			}
			// Example: a priority-0 loop entry L recorded with target 7 that here links to node 9
			// gets renamed[L] set to node 9's resolved label.
			if (this.depths.containsKey(fromKey) && !toKey.equals(this.depths.get(fromKey))) {
				this.graph.renamed.put(fromKey, realNode.label);
			}
		}
		for (int pass = 0; pass < 2; pass++) {
			Map<String, List<String[]>> links = pass == 0 ? this.forwardLinks : this.reverseLinks;
			for (Map.Entry<String, List<String[]>> group : links.entrySet()) {
				List<FlowBuilder.EdgeKey> mapped = new ArrayList<>();
				for (String[] entry : group.getValue()) {
					// The returning marker picks the target's kind-8 name (slot 1) or its entry
					// (slot 0); only its nullness matters.
					String annotation = entry[pass == 0 ? 4 : 3];
					FlowNode fromNode = this.graph.graph.getByKey(this.nodeNames.get(Integer.parseInt(entry[1]))[annotation == null ? 0 : 1]);
					FlowNode toNode = this.graph.graph.getByKey(this.nodeNames.get(Integer.parseInt(entry[2]))[0]);
					mapped.add(new FlowBuilder.EdgeKey(entry[0], fromNode.label, toNode.label));
					// Guarded forward rows record the group's resolved from-label in
					// graph.remapped; a later row in the group overwrites an earlier one.
					if (pass == 0 && entry[3] != null) {
						this.graph.remapped.put(group.getKey(), fromNode.label);
					}
				}
				// EdgeKey equality collapses duplicates in the HashSet, so the stored list has no
				// fixed order.
				if (!mapped.isEmpty()) {
					(pass == 0 ? this.graph.forwardEdges : this.graph.reverseEdges).put(group.getKey(), new ArrayList<>(new HashSet<>(mapped)));
				}
			}
		}
		this.graph.root = this.graph.graph.getByKey(this.nodeNames.get(input.label)[0]);
		// reorder the nodes by the reverse post-order of a depth-first walk from the root
		FlowGraph result = this.graph;
		LinkedList<FlowNode> order = new LinkedList<>();
		LinkedList<FlowNode> stack = new LinkedList<>();
		LinkedList<Integer> positions = new LinkedList<>();
		HashSet<FlowNode> visited = new HashSet<>();
		stack.add(result.root);
		positions.add(0);
		// positions holds, for each stack entry, the next successor index to try. Example: R with
		// [A, B] and A with [B] finish B, then A, then R; prepending each gives R, A, B.
		while (!stack.isEmpty()) {
			FlowNode top = stack.getLast();
			int pos = positions.removeLast();
			visited.add(top);
			for (; pos < top.successors.size(); pos++) {
				FlowNode next = top.successors.get(pos);
				if (!visited.contains(next)) {
					positions.add(pos + 1);
					stack.add(next);
					positions.add(0);
					break;
				}
			}
			if (pos == top.successors.size()) {
				order.add(0, top);
				stack.removeLast();
			}
		}
		// Rebuilding from order drops every node not reachable from the root.
		result.graph.clear();
		for (FlowNode n : order) {
			result.graph.addWithKey(n, n.label);
		}
		return this.graph;
	}

	/**
	 * Returns end - start chars, each the table entry from start onward XORed with key.
	 */
	private static String xorString(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			chars[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(chars);
	}

	/**
	 * Queues an edge from entry to target unless kind is 32, the resume kind in build; with
	 * stubFrom set it also adds a forward and a reverse link row under entry's label, which then
	 * need branchTarget and via non-null.
	 */
	public final void recordFlow(FlowNode entry, Node target, int kind, FlowNode stubFrom, FlowNode stubTo, Node branchTarget, Node via, boolean guarded) {
		if (kind != 32) {
			pending.add(new PendingEdge(entry.label, target.label, kind));
		}
		if (stubFrom != null) {
			boolean returning = kind == 8;
			List<String[]> links = forwardLinks.computeIfAbsent(entry.label, NameComparators.NEW_LIST);
			String marker = xorString(23, 24, 7552);
			links.add(new String[] {stubFrom.label, target.label.toString(), branchTarget.label.toString(), guarded ? marker : null, returning ? marker : null});
			reverseLinks.computeIfAbsent(entry.label, StreamMapper.NEW_LIST_FROM_KEY).add(new String[] {stubTo.label, target.label.toString(), via.label.toString(), returning ? marker : null});
		}
	}

	/**
	 * A branch context on a frame's path: non-forward means inside a conditional's root child;
	 * forward holds the flow, kind, stub nodes and guard flag to restore on a kind 0x20 edge.
	 */
	public static class EdgeState {
		public final Conditional owner;
		public final boolean forward;
		public final int kind;
		public final boolean flag;
		public final Node from;
		public final Node to;
		public final Node via;
		public final FlowNode fromNode;
		public final FlowNode toNode;

		public EdgeState(Conditional owner, boolean forward, int kind, Node from, Node to, Node via, FlowNode fromNode, FlowNode toNode, boolean flag) {
			this.owner = owner;
			this.forward = forward;
			this.kind = kind;
			this.flag = flag;
			this.from = from;
			this.to = to;
			this.via = via;
			this.fromNode = fromNode;
			this.toNode = toNode;
		}
	}

	/**
	 * Deferred edge from flow node nodeId to node sourceId's names; kind 8 selects the second
	 * name.
	 */
	public static class PendingEdge {
		public final String nodeId;
		public final Integer sourceId;
		public final int kind;

		public PendingEdge(String nodeId, Integer sourceId, int kind) {
			this.nodeId = nodeId;
			this.sourceId = sourceId;
			this.kind = kind;
		}
	}

	public static final class EdgeKey {
		private static short[] encoded = {23681, -21608, 18249, 18266, 18252, 29259, 29263, 29276};
		public final String name;
		public final String from;
		public final String to;

		public EdgeKey(String name, String from, String to) {
			this.name = name;
			this.from = from;
			this.to = to;
		}

		private static String xorString(int start, int end, int key) {
			char[] chars = new char[end - start];
			for (int i = 0; i < end - start; i++) {
				chars[i] = (char)(encoded[start + i] ^ key);
			}
			return new String(chars);
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof EdgeKey)) return false;
			EdgeKey k = (EdgeKey)o;
			String separator = xorString(0, 1, 23739);
			// Compares the three fields joined by a one-character separator rather than field by
			// field.
			return (this.name + separator + this.from + separator + this.to).equals(k.name + separator + k.from + separator + k.to);
		}

		@Override
		public int hashCode() {
			String separator = xorString(1, 2, -21598);
			return (this.name + separator + this.from + separator + this.to).hashCode();
		}

		@Override
		public String toString() {
			return this.name + xorString(2, 5, 18276) + this.to + xorString(5, 8, 29282) + this.from;
		}
	}
}
