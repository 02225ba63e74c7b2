/*
 * Builds a control-flow graph over a method's instruction list. build() marks jump, switch and
 * chain-start targets, cuts the instructions into straight-line GraphNodes, adds one node per
 * MemberRef chain, and then links the nodes in three passes. The first pass adds NORMAL and LEAVE
 * edges for fall-through, jumps, switches and arm or exit opcodes. The second adds EXCEPTION edges
 * toward enclosing chain heads, and the third, walking nodes last to first, replaces each LEAVE
 * edge with NORMAL and END_FINALLY edges through chain containers. The lookup helpers pick the
 * innermost chain whose range covers an offset, ordered by precedes and precedesRange, and the
 * node lookups fall back to rootNode.
 */
package app.graph5;

import analysis.frame.ElementTag;
import analysis.frame.Instruction;
import analysis.frame.InstructionRange;
import analysis.frame.MemberRef;

import app.types.SwitchTable;

import app.classpath.FreezableList;
import app.collect.Iterables;
import lists.ListAccess;
import app.util8.CoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Scheduler {


	/**
	 * Packed message text: decode(a, b, key) XORs entries a through b-1 with key, and each caller
	 * passes its own slice and key.
	 */
	private static short[] encodedTable = new short[] { 8033, 8038, 8059,
			8060, 8058, 8061, 8043, 8060, 8033, 8039, 8038, 8059, 4917, 4904,
			4915, 4917, 4896, 4900, 4921, 4927, 4926, 4888, 4913, 4926, 4916,
			4924, 4917, 4898, 4899, 2479, 2455, 2446, 2454, 2443, 2450, 2446,
			2439, 2498, 2439, 2438, 2437, 2439, 2498, 2454, 2435, 2448, 2437,
			2439, 2454, 2449, 2498, 2438, 2439, 2454, 2439, 2433, 2454, 2439,
			2438, 2499, 7780, 7752, 7762, 7755, 7747, 7687, 7753, 7752, 7763,
			7687, 7745, 7758, 7753, 7747, 7687, 7763, 7750, 7765, 7744, 7746,
			7763, 7687, 7753, 7752, 7747, 7746, 7686, 9005, 8961, 8987, 8962,
			8970, 9038, 8960, 8961, 8986, 9038, 8968, 8967, 8960, 8970, 9038,
			8960, 8961, 8970, 8971, 9038, 8968, 8961, 8988, 9038, 8971, 8982,
			8973, 8971, 8990, 8986, 8967, 8961, 8960, 9038, 8966, 8975, 8960,
			8970, 8962, 8971, 8988, 9039, 8545, 8525, 8535, 8526, 8518, 8450,
			8524, 8525, 8534, 8450, 8516, 8523, 8524, 8518, 8450, 8524, 8525,
			8518, 8519, 8450, 8516, 8525, 8528, 8450, 8519, 8538, 8513, 8519,
			8530, 8534, 8523, 8525, 8524, 8450, 8522, 8515, 8524, 8518, 8526,
			8519, 8528, 8451, 4190, 4210, 4200, 4209, 4217, 4157, 4211, 4210,
			4201, 4157, 4219, 4212, 4211, 4217, 4157, 4212, 4211, 4211, 4216,
			4207, 4208, 4210, 4206, 4201, 4157, 4213, 4220, 4211, 4217, 4209,
			4216, 4207, 4157, 4223, 4209, 4210, 4222, 4214, 4156 };

	/**
	 * Nodes in creation order; build() gives each node it creates the current size of this list as
	 * its id, so ids and indices agree.
	 */
	public final List<GraphNode> nodes = new FreezableList<GraphNode>();

	public final List<Instruction> inputs;
	public final List<MemberRef> chains;

	/**
	 * Offsets of inputs in list order; indexOfInsn binary-searches this array, so the offsets must
	 * be ascending.
	 */
	public final int[] inputIndices;
	/**
	 * Per instruction, true when it must begin a new node: a jump or switch target, or the start
	 * of a chain's name range.
	 */
	public final boolean[] covered;

	/**
	 * Incremented by the constructor once per fixed node, leaving it at 3; build() takes ids from
	 * nodes.size() instead.
	 */
	public int nodeCount;

	/**
	 * Fixed nodes with ids 0, 1 and 2: startNode links to the first instruction's node, exit
	 * opcodes link to endNode, and lookups that find no chain return rootNode.
	 */
	public final GraphNode startNode;
	public final GraphNode endNode;
	public final GraphNode rootNode;

	public Scheduler(final List<Instruction> insns,
			final List<MemberRef> blocks) {
		this.inputs = insns;
		// A copy, so later changes to the caller's list do not change which chains are seen.
		this.chains = new ArrayList<MemberRef>(blocks);
		int len = insns.size();
		this.inputIndices = new int[len];
		this.covered = new boolean[len];
		for (int i = 0; i < insns.size(); ++i) {
			inputIndices[i] = insns.get(i).offset;
		}
		// The three fixed nodes take ids 0, 1 and 2 and sit at the same indices in nodes.
		this.startNode = new GraphNode(nodeCount++, 0, NodeKind.ENTRY);
		this.endNode = new GraphNode(nodeCount++, -1, NodeKind.EXIT);
		this.rootNode = new GraphNode(nodeCount++, -1, NodeKind.ROOT);

		nodes.add(startNode);
		nodes.add(endNode);
		nodes.add(rootNode);
	}

	public static LabelState build(final List<Instruction> inputs,
			final List<MemberRef> chains) {

		// Both lists are checked before the constructor reads their sizes and copies the chains.
		CoreUtils.checkNotNull(inputs, decode(0, 12, 7944));
		CoreUtils.checkNotNull(chains, decode(12, 29, 4944));

		Scheduler scheduler = new Scheduler(inputs, chains);

		// Short aliases: inLabel (LEAVE) marks jumps that leave a chain and is rewritten in the
		// last pass; outLabel (NORMAL) is the plain edge kind.
		final EdgeKind inLabel = EdgeKind.LEAVE;
		final NodeKind FD = NodeKind.FORWARD;
		final NodeKind BK = NodeKind.BACKWARD;
		final EdgeKind outLabel = EdgeKind.NORMAL;

		// mark every instruction that is the target of a jump or switch
		for (Instruction insn : scheduler.inputs) {
			// Cases 8 and 9 carry a single Instruction operand. Case 15 carries a
			// SwitchTable. Any other opcode marks nothing.
			switch (insn.opcode.format) {
			case 8:
			case 9:
				// indexOfInsn gives a negative index for an offset not in inputs, so a target
				// outside the list makes this write throw.
				scheduler.covered[scheduler
						.indexOfInsn((Instruction) insn.getOperand(0))] = true;
				break;
			case 15:
				final SwitchTable sw = (SwitchTable) insn
						.getOperand(0);
				scheduler.covered[scheduler.indexOfInsn(sw.defaultTarget)] = true;
				for (Instruction target : sw.targets) {
					scheduler.covered[scheduler.indexOfInsn(target)] = true;
				}
				break;
			}
		}

		// Each chain's name range also opens a new node, so no straight-line node runs across a
		// chain start.
		for (MemberRef blockEdge : scheduler.chains) {
			scheduler.covered[scheduler.indexOfInsn(blockEdge.name.start)] = true;
		}

		final List<Instruction> insns = scheduler.inputs;
		final int n = insns.size();

		// split the instructions into straight-line nodes
		for (int i = 0; i < n;) {
			final Instruction start = insns.get(i);
			final MemberRef blockEdge = scheduler.findChainAt(start.offset);
			// lo is the last instruction taken and hi the next candidate; the node grows until lo
			// ends control flow, hi is marked covered, or the instruction after lo lies in a
			// different innermost chain (compared by identity). Example: with covered[3] set and
			// indices 0 to 2 plain and in one chain, lo goes 0, 1, 2, hi stops at 3, the node
			// spans 0..2 and the next node starts at 3.
			int lo = i;
			int hi = i + 1;
			while (hi < n && !insns.get(lo).opcode.isTerminal()
					&& !scheduler.covered[hi]) {
				final Instruction successor = insns.get(lo).next;
				if (successor != null
						&& scheduler.findChainAt(successor.offset) != blockEdge) {
					break;
				}
				lo = hi++;
			}
			scheduler.nodes.add(new GraphNode(scheduler.nodes.size(), start,
					insns.get(lo)));
			i = hi;
		}

		// One node per chain, added after all straight-line nodes; chains of kind 2 also get a
		// JUNCTION container that shares the chain node's id, is built from the offset after the
		// name range, and is not itself put in nodes.
		for (MemberRef blockEdge : scheduler.chains) {
			int id = scheduler.nodes.size();
			final GraphNode container = (blockEdge.kind == 2) ? new GraphNode(
					id, blockEdge.name.end.getNextOffset(), NodeKind.JUNCTION)
					: null;
			scheduler.nodes.add(new GraphNode(id, blockEdge, container));
		}

		// Entry edge to the node starting at the first instruction; an empty instruction list
		// makes get(0) throw here.
		scheduler.addLinkForInsn(scheduler.startNode, insns.get(0), outLabel);

		// First pass over every node: fall-through edges, jump and switch edges from each
		// instruction in the node, then edges chosen by the node's final opcode.
		for (GraphNode node : scheduler.nodes) {
			final Instruction tail = node.end;
			if (tail == null) {
				continue;
			}

			// Nodes ending at or past the next offset of the instruction
			// ListAccess.getFromEnd(inputs, -1) returns get no edges in this pass.
			if (tail.offset >= ListAccess.getFromEnd(scheduler.inputs, -1)
					.getNextOffset()) {
				continue;
			}
			final ElementTag terminal = tail.opcode;

			// An unconditional or fall-through final opcode continues to the next instruction,
			// unless some chain matches the AbstractEmitter built for that instruction.
			if (!terminal.isConditional() || terminal.isFallThrough()) {
				final Instruction fallTarget = tail.next;
				if (fallTarget != null
						&& !Iterables.any(scheduler.chains,
								new AbstractEmitter(scheduler, fallTarget))) {
					scheduler.addLinkForInsn(node, fallTarget, outLabel);
				}
			}

			Instruction walker = node.start;
			while (walker != null && walker.offset <= tail.offset) {
				switch (walker.opcode.format) {
				case 8:
				case 9: {
					final Instruction target = (Instruction) walker
							.getOperand(0);
					// head is the innermost chain node at the jump, forwardHead the same lookup
					// ignoring first-kind chains, and targetHead the innermost chain node at the
					// target.
					final GraphNode head = scheduler.headAt(walker.offset);
					GraphNode forwardHead = scheduler.findHeadAt(
							walker.offset, true);
					final GraphNode targetHead = scheduler.headAt(target.offset);
					final MemberRef blockEdge = head.member;
					// A plain NORMAL edge when the opcode falls through, the jump stays under the
					// same head, or the target lies in the head chain's enclosing range (when the
					// jump is inside it) or else in its name range.
					if (walker.opcode.isFallThrough()
							|| targetHead == head
							|| (blockEdge != null && ((blockEdge.enclosing
									.contains(walker)) ? blockEdge.enclosing
									.contains(target) : blockEdge.name
									.contains(target)))) {
						scheduler.addLinkForInsn(node, target, outLabel);
					} else if (head.kind == BK) {
						GraphNode forward = scheduler.findChainHeadForwardAt(blockEdge.enclosing.end.offset);
						MemberRef fromBlock = forward.member;
						MemberRef sourceBlock = forwardHead.member;
						if (forward.kind == FD
								&& (forwardHead.kind != FD || !fromBlock.enclosing
										.containsRange(sourceBlock.name))) {
							forwardHead = forward;
						}
						if (forwardHead.kind == FD
								&& forwardHead != targetHead) {
							scheduler.addLinkForInsn(node, target, inLabel);
						} else {
							scheduler.addLinkForInsn(node, target, outLabel);
						}
					} else if (head.kind == FD) {
						if (!blockEdge.enclosing.contains(walker)) {
							GraphNode top = scheduler.findEnclosingNode(head);
							// findEnclosingNode can return its own argument, so the climb also
							// stops on reaching head again.
							while (top != head && top.kind == BK) {
								top = scheduler.findEnclosingNode(top);
							}
							if (top.kind == FD && !top.member.enclosing.contains(target)) {
								scheduler.addLinkForInsn(node, target, inLabel);
							} else {
								scheduler.addLink(node, head.container, outLabel);
								scheduler.addLinkForInsn(head.container, target, outLabel);
							}
						} else {
							// Inside the head's enclosing range the jump is marked LEAVE for the
							// rewrite pass.
							scheduler.addLinkForInsn(node, target, inLabel);
						}
					} else {
						scheduler.addLinkForInsn(node, target, outLabel);
					}
					break;
				}
				// Switch default and case targets all get NORMAL edges, with no chain handling.
				case 15:
					final SwitchTable sw = (SwitchTable) walker
							.getOperand(0);
					scheduler.addLinkForInsn(node, sw.defaultTarget, outLabel);
					for (Instruction target : sw.targets) {
						scheduler.addLinkForInsn(node, target, outLabel);
					}
					break;
				}
				walker = walker.next;
			}

			// FIRST_ARM ends link to the container of the head found without first-kind chains;
			// SECOND_ARM ends link with LEAVE to their head's container, or to the container of
			// the FORWARD chain around the head's enclosing end when the head has none; exit
			// opcodes link to endNode.
			if (terminal == ElementTag.FIRST_ARM) {
				final GraphNode matchingBlock = scheduler.findHeadAt(tail.offset, true);
				if (matchingBlock.container != null) {
					scheduler.addLink(node, matchingBlock.container, outLabel);
				}
			} else if (terminal == ElementTag.SECOND_ARM) {
				GraphNode matchingBlock = scheduler.headAt(tail.offset);
				if (matchingBlock != scheduler.rootNode) {
					if (matchingBlock.container == null) {
						matchingBlock = scheduler
								.findChainHeadForwardAt(matchingBlock.member.enclosing.end.offset);
					}
					if (matchingBlock.container != null) {
						scheduler.addLink(node, matchingBlock.container, inLabel);
					}
				}
			} else if (terminal.isExit()) {
				scheduler.addLink(node, scheduler.endNode, outLabel);
			}
		}

		// Second pass: EXCEPTION edges from each node toward the chain heads that enclose it,
		// then, for chain nodes, edges to the outer forward head and to the chain's first
		// instruction.
		MemberRef blockEdge;
		GraphNode j;
		final EdgeKind returnLabel = EdgeKind.EXCEPTION;
		for (GraphNode targetBlock : scheduler.nodes) {
			final Instruction end = targetBlock.end;
			if (end != null
					&& end.offset < ListAccess.getFromEnd(scheduler.inputs, -1)
							.getNextOffset()) {
				// F is the innermost chain node whose enclosing range covers the node's end.
				GraphNode F = scheduler.findChainHeadAt(end.offset);
				// Outside every chain: the edge goes to the FORWARD head around the end of the
				// name-range head's enclosing range, but to rootNode when there is no head or that
				// forward chain's name range holds the end.
				if (F == scheduler.rootNode) {
					GraphNode targetB = scheduler.headAt(end.offset);
					blockEdge = targetB.member;
					if (blockEdge != null) {
						targetB = scheduler
								.findChainHeadForwardAt(blockEdge.enclosing.end.offset);
						if (targetB.kind == NodeKind.FORWARD
								&& targetB.member.name.contains(end)) {
							targetB = scheduler.rootNode;
						}
					} else {
						targetB = scheduler.rootNode;
					}
					scheduler.addLink(targetBlock, targetB, returnLabel);
				} else {
					// Inside a chain: every chain sharing F's enclosing range, F's own included,
					// gets an edge to the node ChainMatcher finds for it.
					for (MemberRef tracked : scheduler.chains) {
						if (CoreUtils.nullSafeEquals(tracked.enclosing,
								F.member.enclosing)) {
							scheduler.addLink(targetBlock,
									Iterables.find(scheduler.nodes,
											new ChainMatcher(scheduler, tracked)),
									returnLabel);
						}
					}
					j = scheduler.headAt(end.offset);
					// A BACKWARD head other than F also links to the FORWARD chain around its
					// enclosing end; the labelled block exits when that lookup is not FORWARD.
					chainBlock: if (j != F && j.kind == NodeKind.BACKWARD) {
						j = scheduler.findChainHeadForwardAt(j.member.enclosing.end.offset);
						if (j.kind != NodeKind.FORWARD) {
							break chainBlock;
						}
						scheduler.addLink(targetBlock, j, returnLabel);
					}
				}
			}
			// From here only chain nodes continue, with j reused as the chain node itself.
			if ((j = targetBlock).member == null) {
				continue;
			}
			blockEdge = j.member;

			// Second-kind chains link to the FORWARD head around their name end, skipping a link
			// to themselves; other chains link to the lookup result around their enclosing end.
			if (blockEdge.isSecondKind()) {
				j = scheduler.findChainHeadForwardAt(blockEdge.name.end.offset);
				if (j.kind == NodeKind.FORWARD && j != targetBlock) {
					scheduler.addLink(targetBlock, j, returnLabel);
				}
			} else {
				j = scheduler.findChainHeadForwardAt(blockEdge.enclosing.end.offset);
				if (j == null) {
					j = scheduler.findEnclosingNode(targetBlock);
				}
				scheduler.addLink(targetBlock, j, returnLabel);
			}

			// Each chain node also gets a NORMAL edge into the node that starts its name range;
			// addLinkForInsn throws if none or several start there.
			scheduler.addLinkForInsn(targetBlock, blockEdge.name.start, outLabel);
		}

		// END_FINALLY edges link containers outward to enclosing forward heads and back to the
		// original jump target.
		final EdgeKind repeatLabel = EdgeKind.END_FINALLY;

		// re-route the links carrying the in label, last node first
		int inIndex = scheduler.nodes.size();
		while (--inIndex >= 0) {
			GraphNode forwardNode = scheduler.nodes.get(inIndex);
			final Instruction end = forwardNode.end;
			// addLink keeps a node's own outgoing edges in its inEdges list, so the edges examined
			// here are those leaving forwardNode.
			if (end == null || forwardNode.inEdges.isEmpty()) {
				continue;
			}
			// A snapshot is iterated because the loop removes edges from forwardNode.inEdges.
			for (Edge incoming : new ArrayList<Edge>(forwardNode.inEdges)) {
				if (incoming.kind != inLabel) {
					continue;
				}
				// j starts as the second-kind chain head at the node's end; when the plain head
				// there differs, j becomes the forward head around the end of that head's
				// enclosing range.
				GraphNode forwardLimit = scheduler.headAt(end.offset);
				j = scheduler.findChainHeadForwardAt(end.offset);
				if (forwardLimit != j) {
					GraphNode candidate = scheduler
							.findChainHeadForwardAt(forwardLimit.member.enclosing.end.offset);
					if (j.kind != NodeKind.FORWARD || j != candidate) {
						j = candidate;
					}
				}
				// The LEAVE edge is detached from both ends before replacement edges are added.
				final GraphNode oldTarget = incoming.target;
				oldTarget.outEdges.remove(incoming);
				forwardNode.inEdges.remove(incoming);
				// With no forward chain around, the node just links to rootNode.
				if (j.kind == NodeKind.ROOT) {
					scheduler.addLink(forwardNode, j, outLabel);
				} else {
					// resumePoint is where the original jump landed: the target node's first
					// instruction, or else its chain's name start.
					Instruction resumePoint = oldTarget.start;
					if (resumePoint == null && (blockEdge = oldTarget.member) != null) {
						resumePoint = blockEdge.name.start;
					}
					// When j's name range holds the jumping node's end, the edge goes to j's
					// container instead of j.
					if (j.member.name.contains(end)) {
						scheduler.addLink(forwardNode, j.container, outLabel);
					} else {
						scheduler.addLink(forwardNode, j, outLabel);
					}
					GraphNode enclosing;
					if (resumePoint != null) {
						// Walks outward from j and adds a repeat link for each forward level that
						// does not contain resumePoint. The walk stops when it comes back to j.
						reduceloop: while (true) {
							GraphNode outer = scheduler.findEnclosingNode(j);
							while (outer.kind == NodeKind.BACKWARD
									&& !outer.member.enclosing.contains(resumePoint)) {
								outer = scheduler
										.findChainHeadForwardAt(outer.member.enclosing.end.offset);
								// Reaching j again ends the whole walk, not just the inner climb.
								if (outer == j) {
									break reduceloop;
								}
							}
							// The walk ends at the first level that is not FORWARD or already
							// contains resumePoint.
							if (outer.kind != NodeKind.FORWARD
									|| outer.member.enclosing.contains(resumePoint)) {
								break;
							}
							scheduler.addLink(j.container, outer, repeatLabel);
							j = outer;
						}
					}
					// Unless j is the target, its container chains back to the target with
					// END_FINALLY, and the BASIC node covering the offset of j's name end links
					// into that container.
					if (j != oldTarget) {
						scheduler.addLink(j.container, oldTarget, repeatLabel);
						final int targetOffset = j.member.name.end.offset;
						enclosing = null;
						// Linear scan for the first BASIC node whose half-open span from start to
						// end's next offset holds targetOffset.
						for (GraphNode probe : scheduler.nodes) {
							if (probe.kind == NodeKind.BASIC
									&& targetOffset >= probe.start.offset
									&& targetOffset < probe.end
											.getNextOffset()) {
								enclosing = probe;
								break;
							}
						}
						scheduler.addLink(enclosing, j.container, outLabel);
					}
				}
			}
		}

		// The array keeps nodes order, so each node's id matches its index.
		return new LabelState(scheduler.nodes.toArray(new GraphNode[scheduler.nodes.size()]));
	}

	/**
	 * True when target's enclosing range starts later than other's, or starts at the same offset
	 * and ends earlier; ends are not compared when starts differ. Example: [10,20] vs [0,30] and
	 * [0,20] vs [0,30] both give true, while equal ranges give false, so the search loops keep the
	 * first of equal candidates.
	 */
	public static boolean precedes(MemberRef target, MemberRef other) {
		final InstructionRange targetEdges = target.enclosing;
		final Instruction targetStart = targetEdges.start;
		final InstructionRange otherEdges = other.enclosing;
		final Instruction otherStart = otherEdges.start;

		if (targetStart.offset > otherStart.offset) {
			return true;
		} else if (targetStart.offset == otherStart.offset) {
			final Instruction targetEnd = targetEdges.end;
			final Instruction otherEnd = otherEdges.end;
			if (targetEnd.offset < otherEnd.offset) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Range form of the ordering: a null target gives false, a later start counts only when target
	 * ends before other's next offset, and an equal start needs an earlier end. Example: [12,18]
	 * vs [10,20] gives true because 12 > 10 and 18 is before the offset after 20.
	 */
	public static boolean precedesRange(InstructionRange target,
			InstructionRange other) {
		if (target == null)
			return false;
		final Instruction targetStart = target.start;
		final Instruction otherStart = other.start;
		final Instruction targetEnd = target.end;
		final Instruction otherEnd = other.end;

		if (targetStart.offset > otherStart.offset) {
			return targetEnd.offset < otherEnd.getNextOffset();
		} else if (targetStart.offset == otherStart.offset
				&& targetEnd.offset < otherEnd.offset) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves target to the single node whose start has the same offset and links to it; two such
	 * nodes or none throw IllegalStateException.
	 */
	public final Edge addLinkForInsn(GraphNode source, Instruction target,
			EdgeKind label) {
		GraphNode foundTarget = null;
		for (GraphNode node : nodes) {
			if (node.start == null || node.start.offset != target.offset) {
				continue;
			}
			if (foundTarget != null) {
				throw new IllegalStateException(decode(29, 60, 2530));
			}
			foundTarget = node;
		}
		if (foundTarget == null) {
			throw new IllegalStateException(decode(60, 87, 7719));
		}
		return addLink(source, foundTarget, label);
	}

	/**
	 * Adds or reuses a source-to-dest edge of the given kind: the edge goes into source.inEdges
	 * and dest.outEdges, and an equal triple already in source.inEdges is returned instead of a
	 * duplicate.
	 */
	public final Edge addLink(GraphNode source, GraphNode dest, EdgeKind label) {
		final Edge link = new Edge(source, dest, label);
		for (Edge link0 : source.inEdges) {
			if (link0.source == source && link0.target == dest
					&& link0.kind == label) {
				return link0;
			}
		}
		source.inEdges.add(link);
		dest.outEdges.add(link);
		return link;
	}

	/**
	 * Innermost chain, by precedes, whose enclosing range covers offset over the half-open span
	 * from start to end's next offset; null when none does.
	 */
	public final MemberRef findChainAt(int offset) {
		MemberRef bestBlock = null;
		for (MemberRef block : chains) {
			final InstructionRange edges = block.enclosing;
			final Instruction start = edges.start;
			if (start.offset <= offset
					&& offset < edges.end.getNextOffset()
					&& (bestBlock == null || Scheduler.precedes(block,
							bestBlock))) {
				bestBlock = block;
			}
		}
		return bestBlock;
	}

	public final GraphNode headAt(int offset) {
		return findHeadAt(offset, false);
	}

	/**
	 * Takes the innermost name range covering offset, skipping first-kind chains when
	 * excludeUnshared is set, then lets the chain head found by enclosing range win when its range
	 * precedes that one; rootNode if neither exists.
	 */
	public final GraphNode findHeadAt(int offset, boolean excludeUnshared) {

		MemberRef bestBlock = null;
		InstructionRange bestEdges = null;

		for (MemberRef shared : chains) {
			if (excludeUnshared && shared.isFirstKind()) {
				continue;
			}
			InstructionRange candidateEdges = shared.name;
			if (candidateEdges.start.offset <= offset
					&& offset < candidateEdges.end.getNextOffset()
					&& (bestEdges == null || Scheduler.precedesRange(
							candidateEdges, bestEdges))) {
				bestBlock = shared;
				bestEdges = candidateEdges;
			}
		}

		// With excludeUnshared the enclosing-range candidate comes from any chain, otherwise only
		// from second-kind chains.
		GraphNode n = excludeUnshared ? findChainHeadAt(offset)
				: findChainHeadForwardAt(offset);
		MemberRef edges = n.member;
		final InstructionRange targetEdges = (edges != null) ? edges.enclosing
				: null;
		if (targetEdges != null
				&& (bestEdges == null || Scheduler.precedesRange(targetEdges,
						bestEdges))) {
			bestBlock = edges;
		}
		if (bestBlock == null) {
			return rootNode;
		}
		// A chain's node is the one whose parent is null; the throw means the chosen chain has no
		// such node.
		for (GraphNode node : nodes) {
			if (node.member == bestBlock && node.parent == null) {
				return node;
			}
		}
		throw new IllegalStateException(decode(171, 210, 4125));
	}

	/**
	 * Node for findChainAt's chain, rootNode when no chain covers offset, and an exception if the
	 * chain has no node with a null parent.
	 */
	public final GraphNode findChainHeadAt(int offset) {
		MemberRef found = findChainAt(offset);
		if (found == null) {
			return rootNode;
		}
		for (GraphNode node : nodes) {
			if (node.member == found && node.parent == null) {
				return node;
			}
		}
		throw new IllegalStateException(decode(87, 129, 9070));
	}

	/**
	 * Like findChainHeadAt but only second-kind chains are candidates.
	 */
	public final GraphNode findChainHeadForwardAt(int offset) {
		MemberRef bestBlock = null;
		for (MemberRef block : chains) {
			if (!block.isSecondKind()) {
				continue;
			}
			InstructionRange edges = block.enclosing;
			if (edges.start.offset <= offset
					&& offset < edges.end.getNextOffset()
					&& (bestBlock == null || Scheduler.precedes(block,
							bestBlock))) {
				bestBlock = block;
			}
		}
		if (bestBlock == null) {
			return rootNode;
		}
		for (GraphNode node : nodes) {
			if (node.member == bestBlock && node.parent == null) {
				return node;
			}
		}
		throw new IllegalStateException(decode(129, 171, 8482));
	}

	/**
	 * Position of insn's offset in inputIndices; Arrays.binarySearch returns a negative value when
	 * the offset is absent.
	 */
	public final int indexOfInsn(Instruction insn) {
		return Arrays.binarySearch(this.inputIndices, insn.offset);
	}

	/**
	 * targetN.member must not be null. The search goes by the start of its name range, so targetN
	 * itself can be the result.
	 */
	public final GraphNode findEnclosingNode(GraphNode targetN) {
		GraphNode container = null;
		MemberRef best = null;
		// Among all chain nodes, the innermost enclosing range covering the start of targetN's
		// name range wins; rootNode when none covers it.
		final int offset = targetN.member.name.start.offset;
		final int n = nodes.size();

		for (int i = 0; i < n; ++i) {
			GraphNode candidate = nodes.get(i);
			MemberRef block = candidate.member;
			if (block == null) {
				continue;
			}
			final InstructionRange edges = block.enclosing;
			if (edges.start.offset <= offset
					&& offset < edges.end.getNextOffset()
					&& (best == null || Scheduler.precedes(block, best))) {
				container = candidate;
				best = block;
			}
		}
		return (container != null) ? container : rootNode;
	}

	/**
	 * XORs entries a to b-1 of encodedTable with key into characters; b less than a makes the
	 * array size negative and throws.
	 */
	private static String decode(int a, int b, int key) {
		char[] chars = new char[b - a];
		for (int i = 0; i < b - a; ++i) {
			chars[i] = (char) (encodedTable[a + i] ^ key);
		}
		return new String(chars);
	}
}
