/*
 * Holds the graph passes a method goes through and the helpers they share. Each statement keeps
 * two mirrored lists: successors, with one entry per jump in order, and predecessors. retarget and
 * bypass keep those two lists matched, and the passes change flow through them. nodes.get(0) is
 * taken as the entry. A statement taken out of the flow stays in the list with no links until a
 * pass such as filterDead, unwrapAll or flatten builds a new list.
 */
package transform;

import analysis.Collector2;
import analysis.ColumnMode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.Pair;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import analysis.RefKind;
import analysis.Script;
import analysis.VarCollector;
import androidx.appcompat.widget.y_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.binding.Key;
import app.collect.IntBox;
import app.config.DirectiveSet;
import app.config.Kind;
import app.event.Event;
import app.expr.ArgListExpr;
import app.expr.BinaryOp;
import app.expr.EmptyNode;
import app.expr.Expression;
import app.expr.ExternalType;
import app.expr.Guarded;
import app.expr.RefNode;
import app.expr.ResultNode;
import app.expr3.BaseNode2;
import app.expr3.BinaryTerm;
import app.expr3.ChainNode;
import app.expr3.ColumnNode;
import app.expr3.ExpressionNode;
import app.expr3.RootNode;
import app.graph4.GraphBuilder;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.opcode.TokenType;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rules.Limits;
import app.tree7.GraphNode;
import app.tree7.Link;
import app.tree7.Token;
import app.typeref.TypeRef;
import chains.RuleApplier;
import codec.BaseVisitor;
import renaming.Config;
import rewrite.GraphFinalizer;
import rewrite.NodeListUtils;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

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
		// An iterative depth-first search from the entry; seen.add fails for a statement already
		// met, so cycles end. An empty list gives an empty set.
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

	/**
	 * The jumps back in the flow, by loop head: edges to a statement that is still on the
	 * depth-first path from the entry (the sources are the head's latches).
	 */
	public static Map<GraphNode, List<GraphNode>> backEdges(List<GraphNode> nodes) {
		// A depth-first search with an explicit path: path holds the statements being explored,
		// and next holds, in step with it, the index of the successor each one tries next. An edge
		// to a statement still on the path is a back edge, and an edge to a finished statement is
		// not followed again. Example: A to B and B to A give {A: [B]}, and a self-loop lists the
		// statement as its own latch. Heads appear in the order they are first found.
		Map<GraphNode, List<GraphNode>> back = new java.util.LinkedHashMap<>();
		if (nodes.isEmpty())
			return back;
		Set<GraphNode> done = new HashSet<>();
		Set<GraphNode> onPath = new HashSet<>();
		Deque<GraphNode> path = new ArrayDeque<>();
		Deque<Integer> next = new ArrayDeque<>();
		path.push(nodes.get(0));
		next.push(0);
		onPath.add(nodes.get(0));
		while (!path.isEmpty()) {
			GraphNode node = path.peek();
			int i = next.pop();
			if (i < node.successors.size()) {
				// The next index is pushed before descending, so the walk resumes at the following
				// successor when it comes back.
				next.push(i + 1);
				GraphNode to = node.successors.get(i);
				if (onPath.contains(to))
					back.computeIfAbsent(to, k -> new ArrayList<>()).add(node);
				else if (!done.contains(to)) {
					path.push(to);
					next.push(0);
					onPath.add(to);
				}
			} else {
				path.pop();
				onPath.remove(node);
				done.add(node);
			}
		}
		return back;
	}

	/** The statements of the loop a head and its latches make: those that reach a latch without passing the head. */
	public static Set<GraphNode> loopBody(GraphNode head, List<GraphNode> latches) {
		// Walks predecessors backwards from the latches. The head is added first, so the walk
		// never passes it; a self-loop's latch is the head, which gives a body of the head alone.
		Set<GraphNode> body = new java.util.LinkedHashSet<>();
		body.add(head);
		Deque<GraphNode> work = new ArrayDeque<>(latches);
		while (!work.isEmpty()) {
			GraphNode node = work.pop();
			if (body.add(node))
				work.addAll(node.predecessors);
		}
		return body;
	}

	static boolean isNop(GraphNode node) {
		return node.content instanceof RootNode;
	}

	/** A plain goto: the jump statement ColumnNode (ChainNode, a subclass, is the if) with one way on. */
	static boolean isGoto(GraphNode node) {
		// Compares the exact class, so a ChainNode with one successor is not a goto.
		return node.content.getClass() == ColumnNode.class && node.successors.size() == 1;
	}

	/** The first successor the statement jumps to; the ones before it are its fall-through. */
	static int firstJump(GraphNode node) {
		int n = node.successors.size();
		// Returns the index of the first jump. A goto, or a switch with more than two ways, jumps
		// on every successor (0); an if falls through on 0 and jumps on 1; any other statement
		// returns its count, so callers loop over no successor.
		return isGoto(node) || n > 2 ? 0 : n == 2 ? 1 : n;
	}

	/** Follows nops and gotos in the given blocks to the first statement that does something. */
	static GraphNode skipJumps(GraphNode node, Set<PrioritizedItem> labels) {
		Set<GraphNode> seen = new HashSet<>();
		// Stops at a block start, at a statement with other labels, at one with several ways on,
		// and at one already seen, so a ring of gotos ends.
		while ((isNop(node) || isGoto(node)) && node.pivot == null && node.successors.size() == 1 && node.labels.equals(labels)
				&& seen.add(node))
			node = node.successors.get(0);
		return node;
	}

	/** Lets the statement's jumps go straight to where their nops (and, with gotos, gotos) lead; the count changed. */
	static int thread(GraphNode node, boolean gotos) {
		int changed = 0;
		for (int i = firstJump(node); i < node.successors.size(); i++) {
			GraphNode next = node.successors.get(i);
			GraphNode end = gotos ? skipJumps(next, node.labels) : skipNops(next);
			// end != node keeps the statement from jumping to itself, and equal labels keep the
			// new target in the same blocks as the old one.
			if (end != next && end != node && end.labels.equals(next.labels)) {
				retarget(node, next, end);
				changed++;
			}
		}
		return changed;
	}

	/** Follows a run of nops with one way on each to the first statement that does something. */
	static GraphNode skipNops(GraphNode node) {
		Set<GraphNode> seen = new HashSet<>();
		// Unlike skipJumps there is no label check here; meeting a statement again ends a ring of
		// nops.
		while (isNop(node) && node.pivot == null && node.successors.size() == 1 && seen.add(node))
			node = node.successors.get(0);
		return node;
	}

	/** Makes every jump from node to old go to target instead. */
	static void retarget(GraphNode node, GraphNode old, GraphNode target) {
		// Every occurrence moves, and each one moves a predecessor entry with it, so a switch with
		// two cases on old gives target two entries.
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
		// A statement that jumps to itself has nowhere else to send its predecessors.
		if (node.successors.size() != 1 || node.successors.get(0) == node)
			return false;
		GraphNode next = node.successors.get(0);
		// The list is copied because retarget removes entries from node.predecessors.
		for (GraphNode pred : new ArrayList<>(node.predecessors))
			retarget(pred, node, next);
		next.unlinkPredecessor(node);
		// Afterwards the statement has no links, and it stays in the list until a filtering pass
		// drops it.
		node.successors.clear();
		return true;
	}

	/** True when the statement goes on to the statement right after it in the code. */
	static boolean fallsThrough(GraphNode node) {
		// node.next is the neighbour in code order as sortAndLink or linkNodes last set it; it is
		// null for the last statement.
		return node.next != null && node.successors.contains(node.next);
	}

	static List<GraphNode> sorted(List<GraphNode> nodes) {
		// Works on a copy, so the caller's list keeps its order.
		List<GraphNode> list = new ArrayList<>(nodes);
		NodeListUtils.sortAndLink(list);
		return list;
	}

	/** A nop that is neither the entry nor a block start and lies in the same blocks as its successor. */
	static boolean removableNop(GraphNode node, GraphNode entry) {
		// Because the labels must be equal, removing the nop never moves a jump into or out of a
		// block.
		return node != entry && isNop(node) && node.pivot == null && node.successors.size() == 1
				&& node.labels.equals(node.successors.get(0).labels);
	}

	// ---- token passes

	/** A goto token whose only target is the token right after it is taken out of the flow. */
	public static int mergeSegments(ExecutionContext method, List<?> tokens) {
		int merged = 0;
		for (int i = 0; i + 1 < tokens.size(); i++) {
			Token token = (Token) tokens.get(i);
			// The token is counted only when splice reports that it took it out.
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
			// setLocation runs the visitor over the content with the statement's values, before
			// onEnd, in list order.
			node.content.setLocation(visitor, node.state);
			visitor.onEnd(node);
		}
	}

	/** Nops that only pass control on are taken out of the flow. */
	public static void cleanup(List<GraphNode> nodes) {
		// The entry is never removed, so the method always keeps its first statement.
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)))
				bypass(node);
	}

	/** Statements the entry cannot reach no longer count as predecessors. */
	public static void unlinkUnreachable(List<GraphNode> nodes) {
		Set<GraphNode> live = reachable(nodes);
		for (GraphNode node : nodes) {
			// Unreachable statements lose their outgoing links, so live statements stop listing
			// them as predecessors; a link between two unreachable statements goes as the first of
			// them is cleared.
			if (live.contains(node))
				continue;
			for (GraphNode next : node.successors)
				next.unlinkPredecessor(node);
			node.successors.clear();
		}
	}

	/**
	 * Folds stack values into their uses (run once the values live at each statement are known):
	 * a statement that only gives a stack label its value, where the label is given a value once,
	 * empties (becomes a nop) and the reading statements use the value itself, provided every place
	 * the value reads holds the same definitions at the read as at the assignment. A label read more
	 * than once (a dup) is folded only when its value is a plain read of a local or label, each read
	 * getting its own copy.
	 */
	public static void pruneEmpty(List<GraphNode> nodes) {
		Map<Key, GraphNode> defs = new HashMap<>();
		Collector2<ClassNode> assignments = new Collector2<ClassNode>() {
			@Override
			public void handle(Event local, TypeMembers<ClassNode> statement, ClassType value) {
			}

			@Override
			public void collect(Key label, TypeMembers<ClassNode> statement, ClassType value) {
				// A label defined twice maps to null and stays null, because containsKey still
				// holds: definitions a, b and c of one label leave null, so it is never folded.
				defs.put(label, defs.containsKey(label) ? null : (GraphNode) statement);
			}

			@Override
			public void collectMultiUse(Key label, TypeMembers<ClassNode> statement, ClassType value) {
				collect(label, statement, value);
			}
		};
		Map<Key, Integer> reads = new HashMap<>();
		RefCollector readCounter = new RefCollector() {
			@Override
			public void collect(MemberType place, RefKind how) {
				// Counts each read of a label, then recurses into the places this place depends
				// on, so reads nested inside other places count too.
				if (place instanceof Key && how.isRead())
					reads.merge((Key) place, 1, Integer::sum);
				place.collectDependencies(this);
			}
		};
		// All definitions and reads are gathered before any folding, because a use may come before
		// its definition in list order.
		for (GraphNode node : nodes) {
			node.content.visitAll(assignments);
			node.content.collectInto(readCounter);
		}
		// Each statement gets its own Folding, with nothing excluded yet.
		for (GraphNode use : nodes)
			use.content.setScope(new Folding(defs, reads, use, Collections.emptySet()), use.state);
	}

	/** The places the folding may replace, seen from one reading statement. */
	static final class Folding implements Environment2<ClassNode> {
		final Map<Key, GraphNode> defs;
		final Map<Key, Integer> reads;
		final GraphNode use;
		final Set<MemberType> kept;

		Folding(Map<Key, GraphNode> defs, Map<Key, Integer> reads, GraphNode use, Set<MemberType> kept) {
			this.defs = defs;
			this.reads = reads;
			this.use = use;
			this.kept = kept;
		}

		@Override
		public boolean contains(MemberType place) {
			GraphNode def = defs.get(place);
			Integer count = reads.get(place);
			// Folds only a label that has exactly one defining statement, which is not the reading
			// statement itself. The label must also not be excluded, must be read at least once,
			// and must be the place its defining statement writes.
			if (def == null || def == use || kept.contains(place) || count == null || def.content.getSuperType() != place)
				return false;
			ClassType value = def.content.getOuter();
			// A label read once folds whatever its value is; a label read several times folds only
			// when the value is a plain RefNode to a Key or an Event.
			return count == 1 || value instanceof RefNode
					&& (((RefNode) value).ref instanceof Key || ((RefNode) value).ref instanceof Event);
		}

		@Override
		public Environment2<ClassNode> exclude(Collection<MemberType> places) {
			// Builds a new Folding with the extra places added; this one is left unchanged.
			Set<MemberType> more = new HashSet<>(kept);
			more.addAll(places);
			return new Folding(defs, reads, use, more);
		}

		@Override
		public Environment2 restrictTo(Set markers) {
			return this;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public ClassType lookup(MemberType place, ConstraintMap<MemberType> ssa, TypeMembers<ClassNode> statement) {
			GraphNode def = defs.get(place);
			ClassType value = def.content.getOuter();
			VarCollector inputs = new VarCollector(0);
			value.setEnclosing(inputs);
			// Every place the value reads must have the same primary definition at the assignment
			// and at the use; otherwise the result is null.
			for (MemberType input : inputs.members)
				if (!Objects.equals(def.state.getPrimary(input), use.state.getPrimary(input)))
					return null;
			// Counts this read off. While reads remain, each one gets a copy; the last read takes
			// the value itself, removes the label from defs and empties the defining statement. A
			// dup read twice gets a copy first and then the original.
			int left = reads.merge((Key) place, -1, Integer::sum);
			if (left > 0)
				return value.copy(new CopyContext(0));
			defs.put((Key) place, null);
			def.clear();
			return value;
		}

		@Override
		public void put(MemberType place, ClassType value) {
		}
	}

	/** The statements the entry reaches, in order. */
	public static List<GraphNode> filterDead(List<GraphNode> nodes) {
		return NodeListUtils.selectConnected(nodes, true);
	}

	/** Brings predecessors in line with successors (one entry per jump) and sorts into code order. */
	public static void normalize(List<GraphNode> nodes) {
		// Rebuilt from the successors, so a statement jumped to twice by one source lists that
		// source twice; jumps to statements outside the list are ignored.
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
		Map<GraphNode, List<GraphNode>> back = backEdges(nodes);
		for (GraphNode node : nodes) {
			List<GraphNode> latches = back.get(node);
			// The entry is never split.
			if (latches == null || node == nodes.get(0))
				continue;
			List<GraphNode> forward = new ArrayList<>(node.predecessors);
			// The forward predecessors are those that do not jump back; a head reached only by
			// back jumps needs no entry nop.
			forward.removeAll(latches);
			if (forward.isEmpty())
				continue;
			// The new nop takes the head's labels and a position just before it. Example: A to H
			// and latch L to H become A to N, N to H, and L to H.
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
		// Numbers come from ids, in the order backEdges found the heads; a head that already
		// starts a block keeps its label.
		for (GraphNode head : backEdges(nodes).keySet())
			if (head.pivot == null)
				head.setPivot(new PrioritizedItem(ids.value++, Script.LOOP));
	}

	/** The jumps of branches and switches go straight past the nops they lead to. */
	public static void foldConstants(List<GraphNode> nodes) {
		// Without gotos, only nops are skipped.
		for (GraphNode node : nodes)
			if (node.successors.size() >= 2)
				thread(node, false);
	}

	/** The taken ways of branches and switches go straight through nops and gotos. */
	public static void simplifyBoolean(List<GraphNode> nodes) {
		// Skips gotos as well as nops, staying inside the branch's blocks.
		for (GraphNode node : nodes)
			if (node.successors.size() >= 2)
				thread(node, true);
	}

	/**
	 * Joins constructions (new X with its constructor call, then folded into their use like other
	 * stack values) and records the inner classes this method creates (new Outer$Inner(...)),
	 * paired with the call, so the inner class can name its outer-instance and captured arguments
	 * later.
	 */
	@SuppressWarnings("unchecked")
	public static void collectStats(Config config, ExecutionContext method, List<GraphNode> nodes, y_2 stats) {
		// Constructions are joined first, so pruneEmpty folds the whole new X(args) into its use.
		condenseConstruction(nodes);
		pruneEmpty(nodes);
		ClassInfo owner = method.classInfo;
		// Any name that starts with the owner's name and $ counts, including classes nested more
		// deeply.
		String prefix = owner.getTypeName() + "$";
		List<Pair> created = (List<Pair>) stats.i;
		BaseVisitor finder = new BaseVisitor(0) {
			@Override
			public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
				if (expression instanceof ResultNode) {
					ResultNode call = (ResultNode) expression;
					if (call.outputType.getType().getRawType().getQualifiedName().startsWith(prefix)) {
						try {
							// When findClass throws, the class is not in the input, and it is left
							// out.
							created.add(new Pair(config.findClass(call.outputType.getType()), call));
						} catch (RuntimeException notInInput) {
							// an inner class missing from the input has nothing to name
						}
					}
				}
				return super.rewriteExpression(expression, ssa, statement, mode);
			}
		};
		runVisitor(nodes, finder);
	}

	/**
	 * Joins each construction: a stack label given a fresh object (`s = new X`) and the constructor
	 * then run on that label become one statement, `s = new X(args)`; the constructor statement
	 * empties.
	 */
	static void condenseConstruction(List<GraphNode> nodes) {
		Map<MemberType, GraphNode> fresh = new HashMap<>();
		// Collects the labels that are assigned an EmptyNode, the fresh object of a new.
		for (GraphNode node : nodes)
			if (node.content instanceof BinaryTerm && ((BinaryTerm) node.content).key instanceof Key
					&& ((BinaryTerm) node.content).value instanceof EmptyNode)
				fresh.put(((BinaryTerm) node.content).key, node);
		for (GraphNode node : nodes) {
			if (!(node.content instanceof ExpressionNode) || !(((ExpressionNode) node.content).expression instanceof ExternalType))
				continue;
			ExternalType call = (ExternalType) ((ExpressionNode) node.content).expression;
			// remove pairs each fresh label with one constructor call; a later call on the same
			// label finds nothing and is left alone.
			GraphNode def = call.head instanceof RefNode ? fresh.remove(((RefNode) call.head).ref) : null;
			if (def == null)
				continue;
			BinaryTerm assign = (BinaryTerm) def.content;
			TypeRef type = new TypeRef(call.target, 10, true);
			ArgListExpr constructor = new ArgListExpr(call.context, call.resolver, call.source, call.head, false, call.items, call.flags);
			// The assignment now holds the whole construction as a ResultNode with the call's
			// arguments.
			assign.value = new ResultNode(call.context, constructor, type, type, call.items);
			node.clear();
		}
	}

	/** The entry statement starts no block of its own and is the first in code order. */
	public static void markEntry(List<GraphNode> nodes) {
		if (nodes.isEmpty())
			return;
		GraphNode entry = nodes.get(0);
		// Clearing pivot stops the entry from starting a block; the entry is also marked handled.
		entry.pivot = null;
		entry.finished = true;
	}

	/** Unless the lenient option is set, unreachable statements lose their links. */
	public static void applyRules(Resolver env, ExecutionContext method, List<GraphNode> nodes) {
		// Unlinking is skipped when ignoreExceptions resolves to true.
		if (!env.resolveVoid(Option.ignoreExceptions).booleanValue())
			unlinkUnreachable(nodes);
	}

	/** The statements in code order, with the nops that only pass control on gone. */
	public static List<GraphNode> flatten(List<GraphNode> nodes) {
		// Nops are taken out of the flow before filterRoots builds the new list.
		cleanup(nodes);
		return NodeListUtils.filterRoots(nodes);
	}

	/** Each block start lies in the block it starts. */
	public static void resolveLabels(Config config, List<GraphNode> nodes) {
		// Only try blocks count; a loop head's pivot is not added.
		for (GraphNode node : nodes)
			if (node.pivot != null && node.pivot.owner == Script.TRY)
				node.labels.add(node.pivot);
	}

	/** A goto to a run of nops and gotos goes to where the run leads. */
	public static void simplifyJumps(List<GraphNode> nodes) {
		// Only plain gotos are threaded here; branches are handled by foldConstants and
		// simplifyBoolean.
		for (GraphNode node : nodes)
			if (isGoto(node))
				thread(node, true);
	}

	/** A statement with several jumps to it from nops: the nops are taken out. */
	public static void expandCalls(List<GraphNode> nodes) {
		// The list is copied because bypass changes node.predecessors while the loop runs.
		for (GraphNode node : nodes)
			for (GraphNode pred : new ArrayList<>(node.predecessors))
				if (removableNop(pred, nodes.get(0)) && pred.predecessors.size() == 1)
					bypass(pred);
	}

	/** A case target of a multi-way branch lists the branch first among its predecessors. */
	public static void reorderCases(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			// Only switches, with more than two ways on, are reordered.
			if (node.successors.size() <= 2)
				continue;
			for (GraphNode target : node.successors) {
				// remove takes only the first entry, so a branch listed twice moves one entry to
				// the front and leaves the other where it was.
				if (target.predecessors.remove(node))
					target.predecessors.add(0, node);
			}
		}
	}

	/** Each statement's predecessors in code order. */
	public static void sortBlocks(List<GraphNode> nodes) {
		// Predecessors are ordered by their positions, in info.
		for (GraphNode node : nodes)
			node.predecessors.sort((a, b) -> a.info.compareTo(b.info));
	}

	/** Nops anyone jumps to are taken out of the flow. */
	public static void removeNops(List<GraphNode> nodes) {
		// A nop that nobody jumps to is kept, and so is the entry.
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)) && !node.predecessors.isEmpty())
				bypass(node);
	}

	/** With exceptions ignored, statements stay marked handled (no further reordering). */
	public static void applyDirectives(List<GraphNode> nodes, Resolver env, Kind kind) {
		// Nothing changes when ignoreExceptions is false; handled marks are only ever set here,
		// never cleared.
		boolean pinned = env.resolveVoid(Option.ignoreExceptions).booleanValue();
		if (pinned)
			for (GraphNode node : nodes)
				node.finished = true;
	}

	/**
	 * A goto to a statement that ends the method (a return or throw, no way on) becomes a copy of
	 * that statement; unless aggressive, only where both lie in the same blocks.
	 */
	public static void setOrder(List<GraphNode> nodes, boolean aggressive) {
		for (GraphNode jump : nodes) {
			if (!isGoto(jump))
				continue;
			// Looks through nops to the statement the goto actually reaches.
			GraphNode end = skipNops(jump.successors.get(0));
			// The end must have no way on, must be neither a nop nor a jump, and must not be the
			// goto itself.
			if (!end.successors.isEmpty() || end == jump || isNop(end) || end.content instanceof ColumnNode
					|| (!aggressive && !end.labels.equals(jump.labels)))
				continue;
			// Unlinks the first successor, which may be a nop before end, because that is what the
			// goto was linked to.
			jump.successors.get(0).unlinkPredecessor(jump);
			jump.successors.clear();
			// The goto becomes a copy of end with no successors: goto L where L is return x turns
			// into return x.
			jump.setValue(end.content.copy(new CopyContext(0)));
		}
	}

	/** A goto to the statement right after it does nothing: it becomes a nop. */
	public static void removeTrivial(List<GraphNode> nodes) {
		// Links are rebuilt first, so next reflects the current code order.
		NodeListUtils.linkNodes(nodes);
		for (GraphNode node : nodes)
			if (isGoto(node) && fallsThrough(node))
				node.setValue(new RootNode());
	}

	/** Each statement's block labels (a set kept in insertion order) in block-number order. */
	public static void sortKeys(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			// The labels are cleared and refilled because the set keeps insertion order; the sort
			// uses PrioritizedItem's natural order.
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

	/**
	 * Threads the jumps of gotos and branches through nops and gotos, and joins the conditions of
	 * ifs in a row (joinConditions); true when a jump moved or conditions were joined.
	 */
	public static boolean foldAll(List<GraphNode> nodes) {
		int changed = 0;
		for (GraphNode node : nodes)
			if (isGoto(node) || node.successors.size() >= 2)
				changed += thread(node, true);
		return changed + joinConditions(nodes) > 0;
	}

	/**
	 * An if followed by an if that only it reaches, in the same blocks: when both jump to the same
	 * statement, they are one if of the conditions joined by || (if (a) goto X; if (b) goto X);
	 * when the second goes on to where the first jumps, the first's condition is negated and
	 * joined by && (if (a) goto X; if (b) goto Y; X: is if (!a && b) goto Y). The second becomes a
	 * nop out of the flow, so a third if can join; the count joined.
	 */
	static int joinConditions(List<GraphNode> nodes) {
		int joined = 0;
		for (GraphNode first : nodes) {
			// Handles only an exact ChainNode if with a fall-through at index 0 and a jump target
			// at index 1.
			if (first.content.getClass() != ChainNode.class || first.successors.size() != 2)
				continue;
			GraphNode second = first.successors.get(0);
			GraphNode target = first.successors.get(1);
			// The second if must be reached only from the first, start no block and share the
			// first's blocks, so folding it away loses no entry and no label.
			if (second == first || second == target || second.content.getClass() != ChainNode.class
					|| second.successors.size() != 2 || second.predecessors.size() != 1 || second.pivot != null
					|| !second.labels.equals(first.labels))
				continue;
			ChainNode test = (ChainNode) first.content;
			Expression a = test.chain;
			Expression b = ((ChainNode) second.content).chain;
			// OR case: first is [S, X] and second is [C, X]; second's jump to X is dropped, and
			// once second is bypassed, first becomes [C, X].
			if (second.successors.get(1) == target) {
				test.chain = new Guarded(a.getOwnCoverage(), a, b, BinaryOp.OR);
				target.unlinkPredecessor(second);
			} else if (second.successors.get(0) == target && second.successors.get(1) != first) {
				// AND case: first is [S, X] and second is [X, Y]; first now jumps to Y, and once
				// second is bypassed it falls through to X, giving [X, Y].
				GraphNode jump = second.successors.get(1);
				test.chain = new Guarded(a.getOwnCoverage(), a.toListWrap(), b, BinaryOp.AND);
				first.successors.set(1, jump);
				jump.swapPredecessor(second, first);
				target.unlinkPredecessor(first);
			} else {
				continue;
			}
			// second keeps only its way on, is emptied and is then bypassed, so first's
			// fall-through moves to where second went.
			second.successors.remove(1);
			second.clear();
			bypass(second);
			joined++;
		}
		return joined;
	}

	/** Takes the links of unreachable statements away; true when there were any. */
	public static boolean dropDead(List<GraphNode> nodes) {
		Set<GraphNode> live = reachable(nodes);
		boolean changed = false;
		// Reports a change only while an unreachable statement still has links, so a second call
		// in a row returns false.
		for (GraphNode node : nodes)
			if (!live.contains(node) && !node.successors.isEmpty())
				changed = true;
		unlinkUnreachable(nodes);
		return changed;
	}

	/** Nops on a straight line are taken out; true when any went. */
	public static boolean mergeLinear(List<GraphNode> nodes) {
		boolean changed = false;
		// The nop's single predecessor has no other way on, so the nop sits on a straight line.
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
		// Positions restart at 0 after sorting.
		for (int i = 0; i < nodes.size(); i++)
			nodes.get(i).info = new Link(i);
		// States are worked out again only on the last call.
		if (last)
			GraphNode.propagateStates(method, nodes);
	}

	/** Two successive nops: the first goes. */
	public static void dedupe(List<GraphNode> nodes) {
		// removableNop ensures exactly one successor here.
		for (GraphNode node : nodes)
			if (removableNop(node, nodes.get(0)) && isNop(node.successors.get(0)))
				bypass(node);
	}

	/** A statement that only assigns, right before a loop head, lies outside the loop when nothing in the loop jumps to it. */
	public static void hoistDeclarations(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			// Considers only statements that write a place and have one way on.
			if (node.content.getSuperType() == null || node.successors.size() != 1)
				continue;
			PrioritizedItem loop = node.successors.get(0).pivot;
			// The successor must start a loop block that this statement lies in, and no
			// predecessor may lie in that loop; a statement jumped to from inside the loop keeps
			// the label.
			if (loop != null && loop.owner == Script.LOOP && node.labels.contains(loop)
					&& node.predecessors.stream().noneMatch(p -> p.labels.contains(loop)))
				node.labels.remove(loop);
		}
	}

	/**
	 * Marks as used the label of each block that is jumped into from outside other than at the
	 * statement that starts it: such a block can only be written with its label.
	 */
	public static void bindLabels(GraphBuilder builder, List<GraphNode> nodes) {
		// A jump from outside a block to any of its statements except the start marks the label
		// used; a jump to the start does not.
		for (GraphNode node : nodes)
			for (GraphNode next : node.successors)
				for (PrioritizedItem label : next.labels)
					if (!node.labels.contains(label) && next.pivot != label)
						label.markUsed();
	}

	/** The statements reachable from the entry, each nop wrapper that only passes control on gone. */
	public static List<GraphNode> unwrapAll(List<GraphNode> nodes) {
		// removeNops runs before the reachable statements are selected.
		removeNops(nodes);
		return NodeListUtils.selectConnected(nodes, true);
	}

	/** Marks the statements the entry reaches as handled, the others not. */
	public static void markReachable(List<GraphNode> nodes) {
		Set<GraphNode> live = reachable(nodes);
		// finished here means reachable, and pruneUnused reads these marks.
		for (GraphNode node : nodes)
			node.finished = live.contains(node);
	}

	/** Statements marked unreachable lose their links. */
	public static void pruneUnused(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			// Only statements with finished set keep their links.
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
		// A label counts as used when at least one statement lies in its block.
		for (GraphNode node : nodes)
			used.addAll(node.labels);
		// Loop pivots are always kept.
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
		// Works on a sorted copy; compactIds does the same in place.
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

	/** With a round limit set, jumps are threaded through nops and gotos for at most that many rounds. */
	public static void applyLimits(List<GraphNode> nodes, Resolver env, DirectiveSet directives) {
		int limit = env.resolveVoid(Option.repeatCount).intValue();
		// Stops after limit rounds, or at the first round in which foldAll changes nothing; with a
		// limit of 0 foldAll never runs, and GraphFinalizer.finish follows each round that changed
		// something.
		for (int round = 0; round < limit && foldAll(nodes); round++)
			GraphFinalizer.finish(nodes);
	}

	/** The blocks each statement starts are also blocks the builder knows of. */
	public static void inlineTemplates(GraphBuilder builder, List<GraphNode> nodes, DirectiveSet directives) {
		// labels is a set, so the contains check only skips an add that would change nothing.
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
		// Does nothing unless last is true.
		for (GraphNode node : nodes)
			if (last && removableNop(node, nodes.get(0)))
				bypass(node);
	}

	/** Numbers each place a statement writes for the first time in code order. */
	public static void assignSlots(List<GraphNode> nodes, IntBox ids) {
		Set<MemberType> seen = new HashSet<>();
		for (GraphNode node : nodes) {
			MemberType written = node.content.getSuperType();
			// ids grows by one for each distinct written place; the numbers themselves are not
			// stored on the statements.
			if (written != null && seen.add(written))
				ids.value++;
		}
	}

	/**
	 * Every statement is handled, and every jump not yet classified becomes a plain jump
	 * (ColumnMode.GOTO), the form the structured tree starts from.
	 */
	public static void finalizeNodes(List<GraphNode> nodes) {
		setPinned(nodes, true);
		// Only jumps still marked INITIAL change; jumps already classified keep their mode.
		for (GraphNode node : nodes)
			if (node.content instanceof BaseNode2 && ((BaseNode2) node.content).getBindings() == ColumnMode.INITIAL)
				((BaseNode2) node.content).setBindings(ColumnMode.GOTO);
	}

	/** A nop with a single predecessor and successor in the same blocks goes. */
	public static void collapseSingle(List<GraphNode> nodes) {
		mergeLinear(nodes);
	}

	/** Links each statement to its neighbours and works out the values live at each. */
	public static void linkNodes(ExecutionContext method, List<GraphNode> nodes) {
		// Neighbours are linked before the states are worked out.
		NodeListUtils.linkNodes(nodes);
		GraphNode.propagateStates(method, nodes);
	}

	/**
	 * True when some loop is entered other than at its head: a statement of a loop block, other
	 * than the one that starts it, that a statement outside the block jumps to.
	 */
	public static boolean checkReachable(List<GraphNode> nodes, Limits limits) {
		for (GraphNode node : nodes) {
			for (PrioritizedItem label : node.labels) {
				if (label.owner != Script.LOOP || node.pivot == label)
					continue;
				// The first predecessor found outside the loop block makes the result true.
				for (GraphNode pred : node.predecessors)
					if (!pred.labels.contains(label))
						return true;
			}
		}
		return false;
	}

}
