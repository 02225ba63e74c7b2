/*
 * Holds one statement with its links, blocks and live values, and carries the passes over a whole
 * list of them. Successors are set by the translator and the schedulers; linkNeighbours rebuilds
 * predecessors from them and propagateSets then records where blocks end. propagateStates fills
 * the live values by a worklist over the links. schedule turns the flat list into a FlowNode tree,
 * first giving raw switches their case statements through replaceRawSwitches.
 */
package app.tree7;

import analysis.ConstraintMap;
import analysis.PrioritizedItem;
import app.expr3.RootNode;
import app.model.ClassNode;
import app.model.MemberType;
import app.model.TypeMembers;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One statement of a method in its flat form: the statement, its position, the blocks it lies in,
 * and the statements that jump to it and that it goes on to.
 */
public class GraphNode implements TypeMembers<ClassNode> {
	public final List<GraphNode> predecessors = new ArrayList<>();
	public final List<GraphNode> successors = new ArrayList<>();
	/** The statement held. */
	public ClassNode content;
	/** The position in the method. */
	public Link info;
	/** The blocks this statement lies in. */
	public final Set<PrioritizedItem> labels;
	/** The block this statement starts, if any. */
	public PrioritizedItem pivot;
	/** Blocks that end just before this statement. */
	public final Set<PrioritizedItem> extraLabels = new HashSet<>();
	/** The values live at this statement. */
	public ConstraintMap<MemberType> state = new ConstraintMap<>();
	/** The statement that follows this one in the code's order. */
	public GraphNode next;
	/** The statement that comes before this one in the code's order. */
	public GraphNode previous;
	/** Marks a statement already handled by a pass. */
	public boolean finished;

	public GraphNode(Set<PrioritizedItem> labels, ClassNode content, Link info) {
		// Copies the labels, so later changes to one node's blocks never reach the caller's set or
		// another node.
		this.labels = new LinkedHashSet<>(labels);
		this.content = content;
		this.info = info;
		// Links the statement back to its node; setValue redoes this for a replacement.
		content.setMembers(this);
	}

	public void addSuccessor(GraphNode node) {
		successors.add(node);
	}

	public void removeSuccessor(GraphNode node) {
		successors.remove(node);
	}

	public void addPredecessor(GraphNode node) {
		predecessors.add(node);
	}

	public void unlinkPredecessor(GraphNode node) {
		predecessors.remove(node);
	}

	/** Puts replacement where old stood among the predecessors, keeping the order. */
	public void swapPredecessor(GraphNode old, GraphNode replacement) {
		// indexOf finds the first entry only, so a node listed twice keeps its second entry.
		int at = predecessors.indexOf(old);
		if (at < 0)
			throw new IllegalArgumentException("not a predecessor");
		predecessors.set(at, replacement);
	}

	/** Puts replacement where old stood among the successors, keeping the order. */
	public void swapSuccessor(GraphNode old, GraphNode replacement) {
		int at = successors.indexOf(old);
		if (at < 0)
			throw new IllegalArgumentException("not a successor");
		successors.set(at, replacement);
	}

	/** Puts a goto between this statement and next, with this one's labels, right after it; returns the goto. */
	public GraphNode jumpTo(GraphNode next) {
		// The goto's position comes from info.insertAfter, so it sorts right after this statement.
		GraphNode jump = new GraphNode(labels, new app.expr3.ColumnNode(app.coverage.Coverage.UNKNOWN), info.insertAfter());
		// Both swaps throw unless this already jumps to next; the goto takes next's slot, so an if
		// keeps its branch order.
		swapSuccessor(next, jump);
		next.swapPredecessor(this, jump);
		jump.addPredecessor(this);
		jump.addSuccessor(next);
		return jump;
	}

	public void setPivot(PrioritizedItem block) {
		this.pivot = block;
	}

	@Override
	public PrioritizedItem getReference() {
		return pivot;
	}

	@Override
	public String getName() {
		return info.toString();
	}

	/** Takes the block information of the other statement. */
	@Override
	public void addMember(TypeMembers<ClassNode> other) {
		// Adds the other's blocks; its pivot replaces this one's only when it has one.
		labels.addAll(other.getAllImports());
		if (other.getReference() != null)
			pivot = other.getReference();
	}

	/** Leaves the blocks the other statement lies in. */
	@Override
	public void removeMember(TypeMembers<ClassNode> other) {
		labels.removeAll(other.getAllImports());
	}

	/** The statement at the given jump target. */
	@Override
	public ClassNode getAt(int index) {
		// Index 0 is the first successor.
		return successors.get(index).content;
	}

	@Override
	public Set<PrioritizedItem> getAllImports() {
		return labels;
	}

	@Override
	public ClassNode getValue() {
		return content;
	}

	/** The blocks that end here: those a predecessor lies in and this statement does not. */
	@Override
	public Set<PrioritizedItem> getImports() {
		// Example: a predecessor in blocks {A, B} and this statement in {A} give {B}.
		Set<PrioritizedItem> ended = new HashSet<>();
		for (GraphNode pred : predecessors)
			ended.addAll(pred.labels);
		ended.removeAll(labels);
		return ended;
	}

	@Override
	public void setValue(ClassNode value) {
		this.content = value;
		value.setMembers(this);
	}

	@Override
	public Link getProvider() {
		return info;
	}

	/** Turns the statement into one that does nothing, keeping its links. */
	@Override
	public void clear() {
		setValue(new RootNode());
	}

	@Override
	public ConstraintMap<MemberType> getParams() {
		return state;
	}

	@Override
	public String toString() {
		return info + ": " + content;
	}

	/**
	 * Works out the values live at each statement: each statement starts from the definition it
	 * makes, and takes in, until nothing changes, what its predecessors hand on.
	 */
	public static void propagateStates(app.layout.ExecutionContext method, List<GraphNode> nodes) {
		analysis.Filter<MemberType, Object> definitions = new analysis.Filter<>(null);
		for (GraphNode node : nodes) {
			// Each state starts from the statement's own getBounded result, replacing any earlier
			// state.
			node.state = new ConstraintMap<>(node.content.getBounded(definitions));
			// Stack labels are given their value once, by construction: they need no tracking.
			node.state.secondary.keySet().removeIf(place -> place instanceof app.binding.Key);
			node.state.aliases.keySet().removeIf(place -> place instanceof app.binding.Key);
		}
		// A statement is looked at again only when what one of its predecessors hands on changed.
		java.util.ArrayDeque<GraphNode> work = new java.util.ArrayDeque<>(nodes);
		Set<GraphNode> queued = new HashSet<>(nodes);
		while (!work.isEmpty()) {
			GraphNode node = work.poll();
			queued.remove(node);
			boolean changed = false;
			for (GraphNode pred : node.predecessors)
				changed |= node.state.mergeWith(pred.state, null);
			if (changed)
				for (GraphNode next : node.successors)
					if (queued.add(next))
						work.add(next);
		}
	}

	/** Makes each statement's predecessors the statements that jump to it, one entry a jump. */
	public static void linkNeighbours(List<GraphNode> nodes) {
		// Cleared first so that a rebuild never doubles the entries.
		for (GraphNode node : nodes)
			node.predecessors.clear();
		for (GraphNode node : nodes)
			for (GraphNode next : node.successors)
				next.predecessors.add(node);
	}

	/** Records at each statement the blocks that end just before it. */
	public static void propagateSets(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			// getImports reads the predecessors, so linkNeighbours must have run first.
			node.extraLabels.clear();
			node.extraLabels.addAll(node.getImports());
		}
	}

	/**
	 * The method's first structured form: each statement becomes a structured node, linked as the
	 * statements are; in code order the nodes are gathered into the blocks (labels) they lie in,
	 * opened outermost first after the statement before them, and each block is closed (and offered
	 * to that statement to claim, FlowNode.rebuildGroups) where its statements end. Blocks that end
	 * while an inner one goes on close the inner one too, which opens again after. Of the blocks
	 * opened at one statement, the last statement of the enclosing block is offered the outermost
	 * (after an if's block closed, that is the if, which so claims its else).
	 */
	public static FlowNode schedule(List<GraphNode> nodes) {
		// Switches get their case statements first, so their blocks exist for the grouping below.
		nodes = replaceRawSwitches(nodes);
		java.util.Map<GraphNode, FlowNode> made = new java.util.LinkedHashMap<>();
		// One FlowNode per statement; the map keeps list order.
		for (GraphNode node : nodes)
			made.put(node, new FlowNode(node.info, node.labels, node.content.getAnnotations()));
		// Edges to statements outside the list are dropped.
		for (GraphNode node : nodes) {
			FlowNode from = made.get(node);
			for (GraphNode next : node.successors) {
				FlowNode to = made.get(next);
				if (to != null) {
					from.successors.add(to);
					to.predecessors.add(from);
				}
			}
		}
		// frame is the block being filled; open holds the opened blocks, outermost at the bottom,
		// and saved the frames they interrupted.
		FlowNode.Frame frame = new FlowNode.Frame();
		java.util.Stack<PrioritizedItem> open = new java.util.Stack<>();
		java.util.Stack<FlowNode.FrameEntry> saved = new java.util.Stack<>();
		FlowNode previous = null;
		for (GraphNode node : nodes) {
			int kept = 0;
			// Counts the open blocks, from the outside, that this statement still lies in; those
			// above are closed.
			while (kept < open.size() && node.labels.contains(open.get(kept)))
				kept++;
			if (kept < open.size())
				FlowNode.rebuildGroups(new HashSet<>(open.subList(kept, open.size())), open, saved, frame);
			List<PrioritizedItem> entered = new ArrayList<>();
			for (PrioritizedItem label : node.labels)
				if (!open.contains(label))
					entered.add(label);
			// Sorted by PrioritizedItem's own order, which is the order the blocks open in.
			java.util.Collections.sort(entered);
			// The owner is the last node of the frame the blocks open in, normally the statement
			// before.
			FlowNode owner = previous == null ? null : frame.nodes.getLast();
			for (PrioritizedItem label : entered) {
				// With no statement before, the first statement goes to the outermost level, and
				// its blocks open at the next statement that lies in them.
				if (previous == null)
					break;
				if (owner == null) {
					// A block opened inside another at the same statement: an empty statement
					// starts the outer one, so that one is never left empty.
					owner = new FlowNode(new app.ast2.TextNode(""));
					frame.nodes.add(owner);
				}
				// The frame being left is saved with its owner, to be restored when the block
				// closes.
				saved.push(new FlowNode.FrameEntry(frame.label, frame.nodes, owner));
				open.push(label);
				frame.label = label;
				frame.nodes = new java.util.LinkedList<>();
				// Only the outermost block opened here gets the real owner; each inner one gets a
				// fresh empty statement.
				owner = null;
			}
			FlowNode flow = made.get(node);
			// The statement goes into the frame just opened, or the current one if none opened.
			frame.nodes.add(flow);
			previous = flow;
		}
		// Blocks still open at the end are closed so their statements reach the outermost frame.
		if (!open.isEmpty())
			FlowNode.rebuildGroups(new HashSet<>(open), open, saved, frame);
		// The outermost frame's nodes become the body.
		return new FlowNode(new app.ast2.SequenceNode2(frame.nodes, true));
	}

	/**
	 * Gives each raw switch (the translator's expr3.ListNode over its case table) its structured
	 * form: the switch statement (expr3.GroupNode over a new switch block) and, ahead of each case's
	 * first statement, a case statement (expr3.ListTerm: its values, none for default, and its own
	 * block). The statements from the first case up to the switch's end (the first statement after
	 * the last case that a jump from inside goes to, else the end of the code) lie in the switch
	 * block, those after a case statement up to the next one in that case's block. A switch whose
	 * cases do not directly follow it is left as it is. Returns the statements with the cases added.
	 */
	public static List<GraphNode> replaceRawSwitches(List<GraphNode> nodes) {
		List<GraphNode> list = new ArrayList<>(nodes);
		// New block numbers start above every priority in use, so they never clash with existing
		// blocks.
		int nextId = 1;
		for (GraphNode node : list)
			for (PrioritizedItem label : node.labels)
				nextId = Math.max(nextId, label.priority + 1);
		for (int s = 0; s < list.size(); s++) {
			GraphNode sw = list.get(s);
			if (!(sw.content instanceof app.expr3.ListNode))
				continue;
			app.expr3.ListNode raw = (app.expr3.ListNode) sw.content;
			List<app.opcode.Group> groups = raw.bindings.getEntries();
			// Successor 0 is the default and each case group adds one more; any other count leaves
			// the switch raw.
			if (sw.successors.size() != groups.size() + 1)
				continue;
			// The case values by target, targets in code order; the default target apart (values that
			// go there are the default's: a case of their own there would be left empty).
			java.util.TreeMap<Integer, List<app.model.ClassType>> cases = new java.util.TreeMap<>();
			for (int g = 0; g < groups.size(); g++) {
				// Groups going to the default are left out.
				if (sw.successors.get(g + 1) == sw.successors.get(0))
					continue;
				int at = list.indexOf(sw.successors.get(g + 1));
				// Groups sharing a target share one case, with all their values.
				List<app.model.ClassType> values = cases.computeIfAbsent(at, k -> new ArrayList<>());
				for (Integer value : groups.get(g).values)
					values.add(new app.expr.ConstantNode(app.fold.Literal.ofInt(value)));
			}
			int defaultAt = list.indexOf(sw.successors.get(0));
			int lastCase = cases.isEmpty() ? defaultAt : cases.lastKey();
			// end starts past the last statement and shrinks to the nearest jump target beyond the
			// last case. Example: switch at 3, cases at 4 and 7, default at 9 and a goto at 6 to
			// 10 give end 10; 9 lies inside, so the default gets a case statement.
			int end = list.size();
			for (int j = s + 1; j < list.size(); j++)
				if (list.get(j).content instanceof app.expr3.ColumnNode) {
					// The jump's target (an if's first successor is where it falls through to).
					List<GraphNode> targets = list.get(j).successors;
					int at = list.indexOf(targets.get(targets.size() - 1));
					if (at > lastCase && at < end)
						end = at;
				}
			// A default at or after end, or before the switch, gets no case statement: its code is
			// what follows the switch.
			boolean hasDefault = defaultAt != end && defaultAt > s && defaultAt < end;
			int first = cases.isEmpty() ? defaultAt : Math.min(cases.firstKey(), hasDefault ? defaultAt : Integer.MAX_VALUE);
			// The first case or default must be the statement right after the switch.
			if (cases.isEmpty() || first != s + 1)
				continue;
			PrioritizedItem switchBlock = new PrioritizedItem(nextId++, analysis.Script.SWITCH);
			// The switch statement now opens switchBlock, replacing the raw form in place.
			sw.setValue(new app.expr3.GroupNode(raw.context, raw.child, switchBlock));
			app.typeref.TypeRef caseType = raw.child.getDeclaredKind();
			// Case starts in code order: (index, values); default has no values.
			java.util.TreeMap<Integer, List<List<app.model.ClassType>>> starts = new java.util.TreeMap<>();
			for (java.util.Map.Entry<Integer, List<app.model.ClassType>> c : cases.entrySet())
				starts.computeIfAbsent(c.getKey(), k -> new ArrayList<>()).add(c.getValue());
			if (hasDefault)
				starts.computeIfAbsent(defaultAt, k -> new ArrayList<>()).add(new ArrayList<>());
			List<GraphNode> region = new ArrayList<>(list.subList(s + 1, end));
			List<GraphNode> rebuilt = new ArrayList<>();
			PrioritizedItem caseBlock = null;
			for (int i = 0; i < region.size(); i++) {
				GraphNode node = region.get(i);
				// Region index i is list index s + 1 + i, the key the case starts use.
				List<List<app.model.ClassType>> here = starts.get(s + 1 + i);
				if (here != null)
					for (List<app.model.ClassType> values : here) {
						caseBlock = new PrioritizedItem(nextId++, analysis.Script.INLINE);
						// Markers lie in the switch's blocks plus switchBlock, but in no case
						// block.
						Set<PrioritizedItem> markerLabels = new LinkedHashSet<>(sw.labels);
						markerLabels.add(switchBlock);
						GraphNode marker = new GraphNode(markerLabels,
								new app.expr3.ListTerm(raw.context, values, caseType, switchBlock, caseBlock), node.info.insertBefore());
						// Every jump from the switch to this statement now goes to the marker
						// instead.
						for (int k = 0; k < sw.successors.size(); k++)
							if (sw.successors.get(k) == node)
								sw.successors.set(k, marker);
						node.predecessors.remove(sw);
						marker.predecessors.add(sw);
						marker.successors.add(node);
						node.predecessors.add(marker);
						rebuilt.add(marker);
					}
				// Every statement from here lies in the switch block and in the case block last
				// opened.
				node.labels.add(switchBlock);
				if (caseBlock != null)
					node.labels.add(caseBlock);
				rebuilt.add(node);
			}
			// The region is swapped for the rebuilt run, and the scan resumes after it.
			list.subList(s + 1, end).clear();
			list.addAll(s + 1, rebuilt);
			s += rebuilt.size();
		}
		return list;
	}
}
