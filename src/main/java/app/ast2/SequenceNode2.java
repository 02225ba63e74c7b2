/*
 * An ordered list of flow nodes that is written, visited and queried as one block. Most queries
 * skip text entries and treat the remaining entries as values. apply can write a label, and wraps
 * the entries between a start and an end text with indentation when they are flagged, or when a
 * used guard forces wrapping. The visitor passes walk the items backward in applyContext and
 * forward in restoreContext. Each pass records in the stack the index of the following item, or -1
 * for the last.
 */
package app.ast2;

import app.nodes.ProgressLogger;
import analysis.Pair;
import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.codec.ValueCursor;
import app.config.Maybe;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.access.AccessVisitor;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.rules2.DistinctKeyedRule;
import app.rules2.KeyedRule;
import app.tree7.FlowNode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import traversal.TraversalListener;

/**
 * Sequence of flow nodes, optionally written between a start and an end text.
 */
public class SequenceNode2 extends BaseNode {
	/**
	 * Two entries: index 0 gives the start text and index 1 the end text that apply writes.
	 */
	private static short[] ENCODED = { (short)2577, (short)9493 };

/**
 * Returns to - from characters, each being ENCODED[from + i] XOR key.
 */
private static String decodeString(int from, int to, int key) {
	char[] out = new char[to - from];
	for (int i = 0; i < to - from; i++)
		out[i] = (char)(ENCODED[from + i] ^ key);
	return new String(out);
}
/** Ordered entries written by {@link #apply} and passed to the visitors. */
public LinkedList<FlowNode> items;

/** When true, {@link #apply} writes the start and end text around the items. */
public boolean flagged;

/** Optional item; when it is used, its label is written and the items are wrapped. */
public PrioritizedItem guard;

public Maybe<FlowNode> getOptionalValue() {
	Pair<Boolean, FlowNode> found = findSoleValue();
	FlowNode value = found.second;
	// Empty when there is no non-text item, or when there is more than one.
	return value == null ? Maybe.EMPTY : new Maybe<FlowNode>(value);
}

public List<FlowNode> getUnwrappedItems() {
	// Returns a new list, so removing from it leaves items unchanged.
	ArrayList<FlowNode> collected = new ArrayList<FlowNode>();
	for (FlowNode child : items) {
		if (child.payload instanceof TextNode)
			continue;
		collected.add(child);
	}
	return collected;
}

@Override
public boolean isActive() {
	// True only when every payload's runtime class is exactly Graph or TemplateSuffix, so
	// subclasses do not count; an empty sequence is active.
	for (FlowNode child : items) {
		Class paramType = child.payload.getClass();
		if (paramType == Graph.class || paramType == TemplateSuffix.class)
			continue;
		return false;
	}
	return true;
}

/** Returns (true, null) when there is no non-text item, (false, null) when there are several. */
public Pair<Boolean, FlowNode> findSoleValue() {
	FlowNode found = null;
	for (FlowNode child : items) {
		if (child.payload instanceof TextNode)
			continue;
		if (found == null) {
			found = child;
		} else {
			return new Pair<Boolean, FlowNode>(Boolean.valueOf(false), null);
		}
	}
	// Example: entries [text, A, text] give (false, A), and [text] gives (true, null).
	return new Pair<Boolean, FlowNode>(Boolean.valueOf(found == null), found);
}

@Override
public void applyContext(Visitor linker, NodeStack stack) {
	// Walks from the last item to the first, recording the next item's index before each item, or
	// -1 for the last. Example with three items: positions 2, 1, 0 record -1, 2, 1.
	int last = items.size() - 1;
	for (int i = last; i >= 0; i--) {
		FlowNode child = items.get(i);
		stack.setIndex(this, i < last ? i + 1 : -1);
		child.applyVisitor(linker, stack);
	}
}

@Override
public void attachListener(TraversalListener visitor) {
	// enter and leave bracket the items, and each item is made current before it is accepted.
	visitor.enter(this);
	for (FlowNode child : items) {
		visitor.setCurrent(child);
		visitor.accept(child);
	}
	visitor.leave(this);
}

@Override
public void onEvent(AccessVisitor visitor) {
}

@Override
public void restoreContext(Visitor linker, NodeStack stack) {
	int size = items.size();
	for (int i = 0; i < size; i++) {
		FlowNode child = items.get(i);
		// The index rule is the same as in applyContext, but the walk runs in forward order.
		stack.setIndex(this, i < size - 1 ? i + 1 : -1);
		child.applyVisitor(linker, stack);
	}
}

/** Collects the items from {@code start} up to and including the first non-text item. */
public Set<FlowNode> collectFrom(int start) {
	HashSet<FlowNode> target = new HashSet<FlowNode>();
	// -1 or an index past the end gives an empty set; a start equal to the size also returns
	// empty, by skipping the loop.
	if (start == -1 || start > items.size())
		return target;
	for (; start != -1 && start < items.size(); start++) {
		FlowNode child = items.get(start);
		target.add(items.get(start));
		// Text items before the first value are included along with that value. Example: [text, A,
		// B] from 0 gives {text, A}.
		if (!(child.payload instanceof TextNode))
			return target;
	}
	return target;
}

public FlowNode getLastUnwrapped() {
	Iterator<FlowNode> encoderIdx = items.descendingIterator();
	while (encoderIdx.hasNext()) {
		FlowNode child = encoderIdx.next();
		if (child.payload instanceof TextNode)
			continue;
		return child;
	}
	return null;
}

public boolean isInTail(FlowNode node) {
	// True when node is one of the trailing text items, or is the last non-text item itself; the
	// backward scan stops at the first value it meets.
	int i = items.size() - 1;
	while (i >= 0) {
		FlowNode child = items.get(i);
		if (child == node)
			return true;
		else if (!(child.payload instanceof TextNode))
			break;
		--i;
	}
	return false;
}

public final void moveChildren(FlowNode source, FlowNode target) {
	// Every predecessor of source is redirected to target and recorded on target; afterwards
	// source itself is removed from target's predecessors, in case it was its own predecessor.
	Iterator<FlowNode> encoderIdx = source.predecessors.iterator();
	while (encoderIdx.hasNext()) {
		FlowNode predecessor = encoderIdx.next();
		predecessor.replaceSuccessor(source, target);
		target.predecessors.add(predecessor);
	}
	target.predecessors.remove(source);
}

@Override
public CodeWriter apply(CodeWriter codeWriter) {
	boolean isFlagged = flagged;
	// A guard overrides flagged: a used guard writes its label and forces wrapping, and an unused
	// one turns wrapping off.
	if (guard != null) {
		if (guard.isUsed()) {
			codeWriter.writeLabel(guard.label(), true);
			isFlagged = true;
		} else
			isFlagged = false;
	}
	// An empty sequence writes start and end text back to back when wrapped, and a separator in
	// either case.
	if (items.isEmpty()) {
		String startText = decodeString(0, 1, 2666);
		String endText = decodeString(1, 2, (short)9576);
		if (isFlagged)
			codeWriter.write(startText).write(endText);
		codeWriter.writeSeparator();
		return codeWriter;
	}
	// The finally block undoes the indent and writes the end text even if an item throws, so
	// indentation stays balanced.
	try {
		if (isFlagged) {
			String startText = decodeString(0, 1, 2666);
			codeWriter.write(startText).writeSeparator();
			codeWriter.indent(1);
		}
		for (FlowNode child : items) {
			child.apply(codeWriter);
		}
	} finally {
		if (isFlagged) {
			codeWriter.indent(-1);
			String endText = decodeString(1, 2, (short)9576);
			codeWriter.write(endText);
			codeWriter.newLine();
		}
	}
	return codeWriter;
}

@Override
public PrioritizedItem getSource() {
	// The guard counts as the source only once it has been used.
	if (guard == null || !guard.isUsed())
		return null;
	return guard;
}

@Override
public void onResult(d_2 requisite) {
	// Items are notified only when the diagnostics' B() check holds.
	if (!requisite.B()) {
		return;
	}
	Iterator<FlowNode> encoderIdx = items.iterator();
	while (encoderIdx.hasNext()) {
		FlowNode child = encoderIdx.next();
		child.onResult(requisite);
	}
}

public SequenceNode2(LinkedList<FlowNode> members, boolean flag) {
	super(Coverage.UNKNOWN);
	this.items = members;
	this.flagged = flag;
	this.guard = null;
}

public SequenceNode2(LinkedList<FlowNode> members, boolean flag, PrioritizedItem guard) {
	super(Coverage.UNKNOWN);
	this.items = members;
	this.flagged = flag;
	this.guard = guard;
}

/**
 * Wraps one flow node, unflagged and without a guard.
 */
public SequenceNode2(FlowNode node) {
	super(Coverage.UNKNOWN);
	LinkedList<FlowNode> list = new LinkedList<FlowNode>();
	list.add(node);
	this.items = list;
	this.flagged = false;
	this.guard = null;
}

public static SequenceNode2 emptyOf(boolean flag) {
	return new SequenceNode2(new LinkedList<FlowNode>(), flag);
}

public static SequenceNode2 of(boolean flag, Node... members) {
	LinkedList<FlowNode> list = new LinkedList<FlowNode>();
	// Each node is wrapped in a new flow node, in argument order.
	for (Node member : members) {
		list.add(new FlowNode(member));
	}
	return new SequenceNode2(list, flag);
}

@Override
public FlowNode getRegion() {
	return owner;
}

@Override
public void setHandler(MemberType member, TypeMembers<Node> type) {
	FlowNode ptr = new FlowNode(new ProgressLogger(member));
	if (type != null) {
		// The new ProgressLogger entry goes just before the entry equal to type when items
		// contains one, and otherwise at the front.
		int i = items.indexOf(type);
		if (i != -1) {
			items.add(i, ptr);
			return;
		}
	}
	items.addFirst(ptr);
}

@Override
public boolean isReady() {
	// True when every payload is ready; an empty sequence counts as ready.
	Iterator<FlowNode> encoderIdx = items.iterator();
	while (encoderIdx.hasNext()) {
		FlowNode child = encoderIdx.next();
		if (child.payload.isReady()) continue;
		return false;
	}
	return true;
}

@Override
public boolean isChecked() {
	return true;
}

@Override
public void setChildren(List<Node> dest) {
	// A KeyedRule and a DistinctKeyedRule for this sequence bracket the items' children in dest.
	dest.add(new KeyedRule(this));
	Iterator<FlowNode> encoderIdx = items.iterator();
	while (encoderIdx.hasNext()) {
		FlowNode child = encoderIdx.next();
		child.addChildren(dest);
	}
	dest.add(new DistinctKeyedRule(this));
}

@Override
public boolean matchesNode(ValueCursor other, Listener listener) {
	throw new UnsupportedOperationException();
}

@Override
public Coverage getCoverage() {
	return context;
}

@Override
public boolean isVisible() {
	// True only when every item is structured, and also for an empty sequence.
	Iterator<FlowNode> encoderIdx = items.iterator();
	while (encoderIdx.hasNext()) {
		FlowNode child = encoderIdx.next();
		if (child.isStructured()) continue;
		return false;
	}
	return true;
}

@Override
public boolean accepts(MemberType member) {
	return false;
}
}
