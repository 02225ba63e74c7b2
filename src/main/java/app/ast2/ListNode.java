/*
 * Represents a node made of flow nodes in a fixed order: an optional before list, a required first
 * node, a list of items and an optional last node. Listener traversal, visiting, child collection,
 * the structure check and output all walk them as before, first, items, last, skipping null
 * optional parts, while onResult reports before after last. isActive accepts two specific shapes,
 * and matchesNode accepts any ListNode at the cursor.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.config.Maybe;
import app.coverage.Coverage;
import app.codec.ValueCursor;
import app.expr.RefNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.tree7.FlowNode;
import app.listener.Listener;
import app.access.AccessVisitor;
import app.output.CodeWriter;
import traversal.TraversalListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListNode extends BaseNode {
	public final PrioritizedItem item;
	public FlowNode first, last;
	public List<FlowNode> before;
	public List<FlowNode> items;

	public void attachListener(TraversalListener l) {
		// enter and leave are called only when a before list exists, so the pair wraps the whole
		// walk in that case alone.
		if (before != null) { l.enter(this); for (FlowNode it : before) l.accept(it); }
		l.accept(first);
		for (FlowNode it : items) l.accept(it);
		if (last != null) l.accept(last);
		if (before != null) l.leave(this);
	}

	public void onEvent(AccessVisitor r) {}

	public void onResult(d_2 r) {
		// Fails at once on a null collector, even when first and last are both null.
		Objects.requireNonNull(r);
		if (first != null) first.onResult(r);
		// items and before are passed to the collector as whole lists, while first and last report
		// for themselves.
		r.y(items);
		if (last != null) last.onResult(r);
		r.y(before);
	}

	public void setChildren(List<Node> r) {
		// Adds this node, then the payloads of the before nodes directly, while first, items and
		// last add their own children.
		r.add(this);
		if (before != null) for (FlowNode it : before) r.add(it.payload);
		first.addChildren(r);
		for (FlowNode it : items) it.addChildren(r);
		if (last != null) last.addChildren(r);
	}

	public boolean isVisible() {
		// Visible only when every contained flow node is structured; a null last counts as
		// structured.
		if (before != null) for (FlowNode it : before) if (!it.isStructured()) return false;
		if (!first.isStructured()) return false;
		for (FlowNode it : items) if (!it.isStructured()) return false;
		return last == null || last.isStructured();
	}

	public CodeWriter apply(CodeWriter r) {
		// Writes a fixed prefix; when before exists, an opening symbol, the before nodes joined by
		// a fixed separator, a space and a closing symbol; then first, items and last with nothing
		// between them.
		r.write(decode47(0, 4, 1751));
		if (before != null) {
			r.writeSymbol(decode47(4, 5, 4288));
			boolean f = true;
			for (FlowNode it : before) {
				if (!f) r.write(decode47(5, 10, 2249));
				it.apply(r);
				f = false;
			}
			r.writeSpace();
			r.writeSymbol(decode47(10, 11, 1139));
		}
		first.apply(r);
		for (FlowNode it : items) it.apply(r);
		if (last != null) last.apply(r);
		return r;
	}

	public ListNode(FlowNode f, PrioritizedItem i) {
		super(Coverage.UNKNOWN);
		// Only first and item come from the caller; items starts empty and mutable, before and
		// last start null.
		items = new ArrayList<FlowNode>();
		first = f;
		last = null;
		item = i;
		before = null;
	}

	public boolean isChecked() {
		return true;
	}

	public boolean isTerminal() {
		return true;
	}

	public FlowNode getRegion() {
		return first;
	}

	public boolean isActive() {
		// no items and either no closing node or a guard over a ready sequence
		boolean open;
		// First shape: no items, and either no last node, or a last node whose payload is a
		// FrameNode whose operand payload is a ready SequenceNode2. Example: empty items and null
		// last give open true.
		if (items.isEmpty()) {
			if (last != null) {
				Node p = last.payload;
				if (!(p instanceof FrameNode)) open = false;
				else {
					Node q = ((FrameNode) p).operand.payload;
					open = (q instanceof SequenceNode2) && ((SequenceNode2) q).isReady();
				}
			} else open = true;
		} else open = false;
		if (!open) {
			// a single wrapped element whose only child refers to the wrapper's key
			boolean equals = false;
			// Second shape, tried only when the first fails: no before, no last, exactly one item
			// whose payload is a WrapperNode whose body payload is a SequenceNode2 holding a
			// present optional value, and that value's payload equals a new FlagStep referring to
			// the wrapper's label.
			if (before == null && last == null && items.size() == 1) {
				Node p = items.get(0).payload;
				if (p instanceof WrapperNode) {
					WrapperNode w = (WrapperNode) p;
					Node q = w.body.payload;
					if (q instanceof SequenceNode2) {
						Maybe m = ((SequenceNode2) q).getOptionalValue();
						if (m.present) {
							Node v = ((FlowNode) m.value).payload;
							equals = new FlagStep(Coverage.UNKNOWN, new RefNode(w.label), false).equals(v);
						}
					}
				}
			}
			if (!equals) return false;
		}
		return true;
	}

	public Coverage getCoverage() {
		return context;
	}

	public void restoreContext(Visitor v, NodeStack s) {
		if (before != null) for (FlowNode it : before) it.applyVisitor(v, s);
		first.applyVisitor(v, s);
		for (FlowNode it : items) it.applyVisitor(v, s);
		if (last != null) last.applyVisitor(v, s);
	}

	public boolean matchesNode(ValueCursor c, Listener l) {
		// Any ListNode matches without its contents being compared, and the cursor then moves
		// forward one step.
		if (!(c.current() instanceof ListNode)) return false;
		c.advance();
		return true;
	}

	private static short[] charTable = new short[] { 1699, 1701, 1710, 1783, (short)4328, 2281, 2281, 2281, 2281, 2281, 1114 };
	/**
	 * Same scheme as BaseNode.decode over charTable.
	 */
	private static String decode47(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (charTable[s+i] ^ k);
		return new String(d);
	}

}
