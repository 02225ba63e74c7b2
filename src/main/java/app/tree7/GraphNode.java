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
}
