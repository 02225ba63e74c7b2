package transform;

import analysis.ConstraintMap;
import analysis.Pair;
import analysis.PrioritizedItem;
import analysis.Script;
import analysis.VarCollector;
import androidx.appcompat.widget.y_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.collect.IntBox;
import app.config.DirectiveSet;
import app.config.Kind;
import app.expr.ResultNode;
import app.expr3.RootNode;
import app.graph4.GraphBuilder;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.opcode.TokenType;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rules.Limits;
import app.tree7.GraphNode;
import app.tree7.Link;
import app.tree7.Token;
import chains.RuleApplier;
import codec.BaseVisitor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import renaming.Config;
import rewrite.NodeListUtils;

/**
 * The per-method passes over the flat statement graph (a method's statements as GraphNodes, the
 * first the entry). Each pass changes the graph in place; those that drop or add statements return
 * the new list. A statement's successors are its jump targets in order; one that is not the next
 * statement in the code is a jump.
 */
public class Transforms {

	// ---- helpers

	/** The statements reachable from the entry. */
	static Set<GraphNode> reachable(List<GraphNode> nodes) {
		Set<GraphNode> seen = new HashSet<>();
		if (nodes.isEmpty())
			return seen;
		Deque<GraphNode> work = new ArrayDeque<>();
		work.push(nodes.get(0));
		while (!work.isEmpty()) {
			GraphNode node = work.pop();
			if (seen.add(node))
				work.addAll(node.successors);
		}
		return seen;
	}

	static boolean isNop(GraphNode node) {
		return node.content instanceof RootNode;
	}

	/** Follows a run of nops with one way on each to the first statement that does something. */
	static GraphNode skipNops(GraphNode node) {
		Set<GraphNode> seen = new HashSet<>();
		while (isNop(node) && node.successors.size() == 1 && seen.add(node))
			node = node.successors.get(0);
		return node;
	}

	/** Makes every jump from node to old go to target instead. */
	static void retarget(GraphNode node, GraphNode old, GraphNode target) {
		for (int i = 0; i < node.successors.size(); i++) {
			if (node.successors.get(i) == old) {
				node.successors.set(i, target);
				old.unlinkPredecessor(node);
				target.addPredecessor(node);
			}
		}
	}

	/** Takes a statement with one way on out of the flow; false when it cannot go. */
	static boolean bypass(GraphNode node) {
		if (node.successors.size() != 1 || node.successors.get(0) == node)
			return false;
		GraphNode next = node.successors.get(0);
		for (GraphNode pred : new ArrayList<>(node.predecessors))
			retarget(pred, node, next);
		next.unlinkPredecessor(node);
		node.successors.clear();
		return true;
	}

	/** True when the statement goes on to the statement right after it in the code. */
	static boolean fallsThrough(GraphNode node) {
		return node.next != null && node.successors.contains(node.next);
	}

	static List<GraphNode> sorted(List<GraphNode> nodes) {
		List<GraphNode> list = new ArrayList<>(nodes);
		NodeListUtils.sortAndLink(list);
		return list;
	}

	/** A nop that is neither the entry nor a block start and lies in the same blocks as its successor. */
	static boolean removableNop(GraphNode node, GraphNode entry) {
		return node != entry && isNop(node) && node.pivot == null && node.successors.size() == 1
				&& node.labels.equals(node.successors.get(0).labels);
	}

	// ---- token passes

	/** A goto token whose only target is the token right after it is taken out of the flow. */
	public static int mergeSegments(ExecutionContext method, List<?> tokens) {
		int merged = 0;
		for (int i = 0; i + 1 < tokens.size(); i++) {
			Token token = (Token) tokens.get(i);
			if (token.opcode == TokenType.GOTO && token.successors.size() == 1 && token.successors.get(0) == tokens.get(i + 1)
					&& RuleApplier.splice(token))
				merged++;
		}
		return merged;
	}

	// ---- statement passes

	/** Runs an expression visitor over every statement, with the statement's values. */
	public static void runVisitor(List<GraphNode> nodes, AccessVisitor visitor) {
		for (GraphNode node : nodes) {
			node.content.setLocation(visitor, node.state);
			visitor.onEnd(node);
		}
	}

	/** Nops that only pass control on are taken out of the flow. */
	public static void cleanup(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)))
				bypass(node);
	}

	/** Statements the entry cannot reach no longer count as predecessors. */
	public static void pruneEmpty(List<GraphNode> nodes) {
		Set<GraphNode> live = reachable(nodes);
		for (GraphNode node : nodes) {
			if (live.contains(node))
				continue;
			for (GraphNode next : node.successors)
				next.unlinkPredecessor(node);
			node.successors.clear();
		}
	}

	/** The statements the entry reaches, in order. */
	public static List<GraphNode> filterDead(List<GraphNode> nodes) {
		return NodeListUtils.selectConnected(nodes, true);
	}

	/** Brings predecessors in line with successors (one entry per jump) and sorts into code order. */
	public static void normalize(List<GraphNode> nodes) {
		Map<GraphNode, List<GraphNode>> preds = new HashMap<>();
		for (GraphNode node : nodes)
			preds.put(node, new ArrayList<>());
		for (GraphNode node : nodes)
			for (GraphNode next : node.successors)
				if (preds.containsKey(next))
					preds.get(next).add(node);
		for (GraphNode node : nodes) {
			node.predecessors.clear();
			node.predecessors.addAll(preds.get(node));
		}
		NodeListUtils.sortAndLink(nodes);
	}

	/**
	 * A statement reached both from before it and by a jump back from later gets a nop of its own
	 * in front, which the forward ways go to: loop entry and loop head become two statements.
	 */
	public static List<GraphNode> splitBlocks(List<GraphNode> nodes) {
		List<GraphNode> result = new ArrayList<>(nodes);
		for (GraphNode node : nodes) {
			List<GraphNode> forward = new ArrayList<>();
			boolean back = false;
			for (GraphNode pred : node.predecessors) {
				if (pred.info.isBefore(node.info))
					forward.add(pred);
				else
					back = true;
			}
			if (!back || forward.size() < 1 || node == nodes.get(0))
				continue;
			GraphNode entry = new GraphNode(node.labels, new RootNode(), node.info.insertBefore());
			for (GraphNode pred : forward)
				retarget(pred, node, entry);
			entry.addSuccessor(node);
			node.addPredecessor(entry);
			result.add(entry);
		}
		NodeListUtils.sortAndLink(result);
		return result;
	}

	/** Each loop head (a statement jumped back to) starts a block of its own. */
	public static void assignIds(List<GraphNode> nodes, IntBox ids) {
		for (GraphNode node : nodes) {
			if (node.pivot != null)
				continue;
			for (GraphNode pred : node.predecessors) {
				if (!pred.info.isBefore(node.info)) {
					node.setPivot(new PrioritizedItem(ids.value++, Script.LOOP));
					break;
				}
			}
		}
	}

	/** A branch whose two ways go to the same statement has only one way. */
	public static void foldConstants(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			if (node.successors.size() == 2 && node.successors.get(0) == node.successors.get(1)) {
				node.successors.remove(1);
				node.successors.get(0).unlinkPredecessor(node);
			}
		}
	}

	/** A branch whose two ways lead, through nops only, to the same statement goes there directly. */
	public static void simplifyBoolean(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			if (node.successors.size() != 2)
				continue;
			GraphNode a = skipNops(node.successors.get(0));
			if (a == skipNops(node.successors.get(1)) && a != node) {
				retarget(node, node.successors.get(0), a);
				retarget(node, node.successors.get(1), a);
			}
		}
		foldConstants(nodes);
	}

	/**
	 * Records the inner classes this method creates (new Outer$Inner(...)), paired with the call,
	 * so the inner class can name its outer-instance and captured arguments later.
	 */
	@SuppressWarnings("unchecked")
	public static void collectStats(Config config, ExecutionContext method, List<GraphNode> nodes, y_2 stats) {
		ClassInfo owner = method.classInfo;
		String prefix = owner.getTypeName() + "$";
		List<Pair> created = (List<Pair>) stats.i;
		BaseVisitor finder = new BaseVisitor(0) {
			@Override
			public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
				if (expression instanceof ResultNode) {
					ResultNode call = (ResultNode) expression;
					if (call.outputType.getType().getRawType().getQualifiedName().startsWith(prefix))
						created.add(new Pair(config.findClass(call.outputType.getType()), call));
				}
				return super.rewriteExpression(expression, ssa, statement, mode);
			}
		};
		runVisitor(nodes, finder);
	}

	/** The entry statement starts no block of its own and is the first in code order. */
	public static void markEntry(List<GraphNode> nodes) {
		if (nodes.isEmpty())
			return;
		GraphNode entry = nodes.get(0);
		entry.pivot = null;
		entry.finished = true;
	}

	/** Unless the lenient option is set, unreachable statements lose their links. */
	public static void applyRules(Resolver env, ExecutionContext method, List<GraphNode> nodes) {
		if (!env.resolveVoid(Option.checkOnly).booleanValue())
			pruneEmpty(nodes);
	}

	/** The statements in code order, with the nops that only pass control on gone. */
	public static List<GraphNode> flatten(List<GraphNode> nodes) {
		cleanup(nodes);
		return NodeListUtils.filterRoots(nodes);
	}

	/** Each block start lies in the block it starts. */
	public static void resolveLabels(Config config, List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			if (node.pivot != null && node.pivot.owner == Script.TRY)
				node.labels.add(node.pivot);
	}

	/** A jump to a run of nops goes to where the run leads. */
	public static void simplifyJumps(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			for (GraphNode next : new ArrayList<>(node.successors)) {
				GraphNode end = skipNops(next);
				if (end != next && end != node && end.labels.equals(next.labels))
					retarget(node, next, end);
			}
		}
	}

	/** A statement with several jumps to it from nops: the nops are taken out. */
	public static void expandCalls(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			for (GraphNode pred : new ArrayList<>(node.predecessors))
				if (removableNop(pred, nodes.get(0)) && pred.predecessors.size() == 1)
					bypass(pred);
	}

	/** The ways out of a multi-way branch that go to the same statement are told apart in code order. */
	public static void reorderCases(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			if (node.successors.size() > 2)
				node.predecessors.sort((a, b) -> a.info.compareTo(b.info));
	}

	/** Each statement's predecessors in code order. */
	public static void sortBlocks(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			node.predecessors.sort((a, b) -> a.info.compareTo(b.info));
	}

	/** Nops anyone jumps to are taken out of the flow. */
	public static void removeNops(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)) && !node.predecessors.isEmpty())
				bypass(node);
	}

	/** With exceptions ignored, statements stay marked handled (no further reordering). */
	public static void applyDirectives(List<GraphNode> nodes, Resolver env, Kind kind) {
		boolean pinned = env.resolveVoid(Option.checkOnly).booleanValue();
		if (pinned)
			for (GraphNode node : nodes)
				node.finished = true;
	}

	/**
	 * Sets the statements' order: with forward, a statement whose one way on is a jump back over
	 * itself is marked handled (the loop's end).
	 */
	public static void setOrder(List<GraphNode> nodes, boolean forward) {
		for (GraphNode node : nodes)
			node.finished = node.successors.size() == 1 && (forward ? !node.info.isBefore(node.successors.get(0).info)
					: node.info.isBefore(node.successors.get(0).info));
	}

	/** A jump to the very next statement is a fall-through: a nop jump of that kind goes. */
	public static void removeTrivial(List<GraphNode> nodes) {
		NodeListUtils.linkNodes(nodes);
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)) && fallsThrough(node))
				bypass(node);
	}

	/** Each statement's block labels (a set kept in insertion order) in block-number order. */
	public static void sortKeys(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			List<PrioritizedItem> labels = new ArrayList<>(node.labels);
			Collections.sort(labels);
			node.labels.clear();
			node.labels.addAll(labels);
		}
	}

	/** Links each statement to its neighbours in code order again. */
	public static void rebuildChains(List<GraphNode> nodes) {
		NodeListUtils.sortAndLink(nodes);
	}

	/** Marks (or clears) every statement as handled. */
	public static void setPinned(List<GraphNode> nodes, boolean pinned) {
		for (GraphNode node : nodes)
			node.finished = pinned;
	}

	/** Folds duplicate and nop-only branches; true when something changed. */
	public static boolean foldAll(List<GraphNode> nodes) {
		int before = edgeCount(nodes);
		simplifyBoolean(nodes);
		return edgeCount(nodes) != before;
	}

	static int edgeCount(List<GraphNode> nodes) {
		int n = 0;
		for (GraphNode node : nodes)
			n += node.successors.size();
		return n;
	}

	/** Takes the links of unreachable statements away; true when there were any. */
	public static boolean dropDead(List<GraphNode> nodes) {
		Set<GraphNode> live = reachable(nodes);
		boolean changed = false;
		for (GraphNode node : nodes)
			if (!live.contains(node) && !node.successors.isEmpty())
				changed = true;
		pruneEmpty(nodes);
		return changed;
	}

	/** Nops on a straight line are taken out; true when any went. */
	public static boolean mergeLinear(List<GraphNode> nodes) {
		boolean changed = false;
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)) && node.predecessors.size() == 1
					&& node.predecessors.get(0).successors.size() == 1)
				changed |= bypass(node);
		return changed;
	}

	/**
	 * Gives the statements fresh positions in their current order; with last, the method's values
	 * are worked out again afterwards.
	 */
	public static void renumber(List<GraphNode> nodes, boolean last, ExecutionContext method) {
		NodeListUtils.sortAndLink(nodes);
		for (int i = 0; i < nodes.size(); i++)
			nodes.get(i).info = new Link(i);
		if (last)
			GraphNode.propagateStates(method, nodes);
	}

	/** Two successive nops: the first goes. */
	public static void dedupe(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)) && isNop(node.successors.get(0)))
				bypass(node);
	}

	/** Places assigned before the loop they are used in: their statements lie outside the loop's blocks. */
	public static void hoistDeclarations(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			if (node.content.getSuperType() == null || node.successors.size() != 1)
				continue;
			GraphNode next = node.successors.get(0);
			if (next.pivot != null && next.pivot.owner == Script.LOOP)
				node.labels.remove(next.pivot);
		}
	}

	/** Tells the graph builder which blocks the statements start, so it can name their labels. */
	public static void bindLabels(GraphBuilder builder, List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			if (node.pivot != null)
				node.pivot.markUsed();
	}

	/** The statements reachable from the entry, each nop wrapper that only passes control on gone. */
	public static List<GraphNode> unwrapAll(List<GraphNode> nodes) {
		removeNops(nodes);
		return NodeListUtils.selectConnected(nodes, true);
	}

	/** Marks the statements the entry reaches as handled, the others not. */
	public static void markReachable(List<GraphNode> nodes) {
		Set<GraphNode> live = reachable(nodes);
		for (GraphNode node : nodes)
			node.finished = live.contains(node);
	}

	/** Statements marked unreachable lose their links. */
	public static void pruneUnused(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			if (node.finished)
				continue;
			for (GraphNode next : node.successors)
				next.unlinkPredecessor(node);
			node.successors.clear();
		}
	}

	/** Block labels nothing breaks to any more count as unused. */
	public static void rewriteNames(Resolver env, List<GraphNode> nodes) {
		Set<PrioritizedItem> used = new HashSet<>();
		for (GraphNode node : nodes)
			used.addAll(node.labels);
		for (GraphNode node : nodes)
			if (node.pivot != null && !used.contains(node.pivot) && node.pivot.owner != Script.LOOP)
				node.pivot = null;
	}

	/** Resolves the places each statement writes to their types (see ModifierVisitor mode 1). */
	public static void rewriteOperands(Resolver env, List<GraphNode> nodes) {
		runVisitor(nodes, new rewrite.ModifierVisitor(1));
	}

	/** The statements in code order, positions made whole numbers again. */
	public static List<GraphNode> expandRanges(List<GraphNode> nodes) {
		List<GraphNode> list = sorted(nodes);
		for (int i = 0; i < list.size(); i++)
			list.get(i).info = new Link(i);
		return list;
	}

	/** A nop between a statement and its only successor goes when they lie in the same blocks. */
	public static void inlineConstants(List<GraphNode> nodes) {
		mergeLinear(nodes);
	}

	/** Clears the handled marks. */
	public static void normalizeFlags(List<GraphNode> nodes) {
		setPinned(nodes, false);
	}

	/** With a limit on rounds set, more loops than the limit allows is noted as a directive. */
	public static void applyLimits(List<GraphNode> nodes, Resolver env, DirectiveSet directives) {
		int limit = env.resolveVoid(Option.repeatCount).intValue();
		int loops = 0;
		for (GraphNode node : nodes)
			if (node.pivot != null && node.pivot.owner == Script.LOOP)
				loops++;
		if (loops > limit)
			directives.add("loops: " + loops);
	}

	/** The blocks each statement starts are also blocks the builder knows of. */
	public static void inlineTemplates(GraphBuilder builder, List<GraphNode> nodes, DirectiveSet directives) {
		for (GraphNode node : nodes)
			if (node.pivot != null && !node.labels.contains(node.pivot) && node.pivot.owner == Script.TRY)
				node.labels.add(node.pivot);
	}

	/** Positions are made whole numbers again, in code order. */
	public static void compactIds(List<GraphNode> nodes) {
		NodeListUtils.sortAndLink(nodes);
		for (int i = 0; i < nodes.size(); i++)
			nodes.get(i).info = new Link(i);
	}

	/** Debug-only places: with last, statements that assign nothing and do nothing go. */
	public static void stripDebug(List<GraphNode> nodes, boolean last) {
		for (GraphNode node : nodes)
			if (last && removableNop(node, nodes.get(0)))
				bypass(node);
	}

	/** Numbers each place a statement writes for the first time in code order. */
	public static void assignSlots(List<GraphNode> nodes, IntBox ids) {
		Set<MemberType> seen = new HashSet<>();
		for (GraphNode node : nodes) {
			MemberType written = node.content.getSuperType();
			if (written != null && seen.add(written))
				ids.value++;
		}
	}

	/** Every statement is handled. */
	public static void finalizeNodes(List<GraphNode> nodes) {
		setPinned(nodes, true);
	}

	/** A nop with a single predecessor and successor in the same blocks goes. */
	public static void collapseSingle(List<GraphNode> nodes) {
		mergeLinear(nodes);
	}

	/** Links each statement to its neighbours and works out the values live at each. */
	public static void linkNodes(ExecutionContext method, List<GraphNode> nodes) {
		NodeListUtils.linkNodes(nodes);
		GraphNode.propagateStates(method, nodes);
	}

	/** True when some statement is left that the entry does not reach, or a jump leaves the list. */
	public static boolean checkReachable(List<GraphNode> nodes, Limits limits) {
		Set<GraphNode> all = new LinkedHashSet<>(nodes);
		Set<GraphNode> live = reachable(nodes);
		for (GraphNode node : nodes) {
			if (!live.contains(node))
				return true;
			for (GraphNode next : node.successors)
				if (!all.contains(next))
					return true;
		}
		return false;
	}

}
