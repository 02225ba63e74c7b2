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
		this.labels = new LinkedHashSet<>(labels);
		this.content = content;
		this.info = info;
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

	public void setPivot(PrioritizedItem block) {
		this.pivot = block;
	}

	@Override
	public PrioritizedItem getReference() {
		return pivot;
	}

	@Override
	public String getName() {
		return "lbl" + info;
	}

	/** Takes the block information of the other statement. */
	@Override
	public void addMember(TypeMembers<ClassNode> other) {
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
		for (GraphNode node : nodes)
			node.state = new ConstraintMap<>(node.content.getBounded(definitions));
		boolean changed = true;
		while (changed) {
			changed = false;
			for (GraphNode node : nodes)
				for (GraphNode pred : node.predecessors)
					changed |= node.state.mergeWith(pred.state, null);
		}
	}

	/** Makes each statement's predecessors the statements that jump to it, one entry a jump. */
	public static void linkNeighbours(List<GraphNode> nodes) {
		for (GraphNode node : nodes)
			node.predecessors.clear();
		for (GraphNode node : nodes)
			for (GraphNode next : node.successors)
				next.predecessors.add(node);
	}

	/** Records at each statement the blocks that end just before it. */
	public static void propagateSets(List<GraphNode> nodes) {
		for (GraphNode node : nodes) {
			node.extraLabels.clear();
			node.extraLabels.addAll(node.getImports());
		}
	}

	/**
	 * The method's first structured form: each statement becomes a structured node, linked as the
	 * statements are; in code order the nodes are gathered into the blocks (labels) they lie in,
	 * opened outermost first after the statement before them, and each block is closed (and offered
	 * to that statement to claim, FlowNode.rebuildGroups) where its statements end. Blocks that end
	 * while an inner one goes on close the inner one too, which opens again after.
	 */
	public static FlowNode schedule(List<GraphNode> nodes) {
		java.util.Map<GraphNode, FlowNode> made = new java.util.LinkedHashMap<>();
		for (GraphNode node : nodes)
			made.put(node, new FlowNode(node.info, node.labels, node.content.getAnnotations()));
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
		FlowNode.Frame frame = new FlowNode.Frame();
		java.util.Stack<PrioritizedItem> open = new java.util.Stack<>();
		java.util.Stack<FlowNode.FrameEntry> saved = new java.util.Stack<>();
		FlowNode previous = null;
		for (GraphNode node : nodes) {
			int kept = 0;
			while (kept < open.size() && node.labels.contains(open.get(kept)))
				kept++;
			if (kept < open.size())
				FlowNode.rebuildGroups(new HashSet<>(open.subList(kept, open.size())), open, saved, frame);
			List<PrioritizedItem> entered = new ArrayList<>();
			for (PrioritizedItem label : node.labels)
				if (!open.contains(label))
					entered.add(label);
			java.util.Collections.sort(entered);
			for (PrioritizedItem label : entered) {
				if (previous == null)
					break;
				saved.push(new FlowNode.FrameEntry(frame.label, frame.nodes, previous));
				open.push(label);
				frame.label = label;
				frame.nodes = new java.util.LinkedList<>();
			}
			FlowNode flow = made.get(node);
			frame.nodes.add(flow);
			previous = flow;
		}
		if (!open.isEmpty())
			FlowNode.rebuildGroups(new HashSet<>(open), open, saved, frame);
		return new FlowNode(new app.ast2.SequenceNode2(frame.nodes, true));
	}
}
