/*
 * Supplies the fallback behaviour shared by node classes: most queries answer with a fixed value
 * or with an instanceof test against one particular subclass, while getRegion and matchesNode
 * throw UnsupportedOperationException and setHandler throws IllegalArgumentException naming the
 * node. Each node holds two public mutable fields: an owner, set by setOwner and returned by
 * getKey, and a coverage value, given to the constructor, returned by getOwnCoverage and replaced
 * by attach. toString is final and delegates to TextEmitter, so no subclass can change how a node
 * prints.
 */
package app.ast2;

import app.listener.Listener;
import analysis.PrioritizedItem;
import app.codec.ValueCursor;
import app.coverage.Coverable;
import app.coverage.CoverageSource;
import app.coverage.DefaultCoverageSource;
import app.coverage.Coverage;
import app.functional.Predicate2;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.TextEmitter;
import app.tree7.FlowNode;
import app.event.Event;
import java.util.List;
import java.util.Vector;

/**
 * Default implementations.
 */
public abstract class BaseNode implements Node {
	public String render(Event r, Predicate2<String> p) {
		return null;
	}

	/**
	 * Delegates to restoreContext, which UnaryNode and ListNode implement by visiting their child
	 * flow nodes; LeafNode overrides both methods as final no-ops.
	 */
	public void applyContext(Visitor v, NodeStack s) {
		restoreContext(v, s);
	}

	public FlowNode getRegion() {
		throw new UnsupportedOperationException();
	}

	/**
	 * True only for WrapperNode instances unless overridden; ListNode overrides this to true.
	 */
	public boolean isTerminal() {
		return (this instanceof WrapperNode);
	}

	public boolean accepts(MemberType p) {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public boolean observe(MemberType n, androidx.lifecycle.m_2 l) {
		return true;
	}

	public boolean isActive() {
		return false;
	}

	/**
	 * Every node reports locked except instances of Graph.
	 */
	public boolean isLocked() {
		return !(this instanceof Graph);
	}

	public List<MemberType> getChildren() {
		return null;
	}

	public boolean matchesNode(ValueCursor c, Listener l) {
		throw new UnsupportedOperationException();
	}

	/**
	 * False only for HiddenNode here; LeafNode makes this and isSelected final and false.
	 */
	public boolean isVisible() {
		return !(this instanceof HiddenNode);
	}

	public void setHandler(MemberType n, TypeMembers<Node> m) {
		// The message is the decoded text followed by this node's toString output.
		throw new IllegalArgumentException(decode(0, 36, 2277) + this);
	}

	public void setOwner(FlowNode o) {
		owner = o;
	}

	public Node createChild(FlowNode r, PrioritizedItem t, Vector<PrioritizedItem> y) {
		return null;
	}

	public Node copyWith(Vector<PrioritizedItem> s) {
		return null;
	}

	/**
	 * Returns the owner stored by setOwner, which is null until that is called.
	 */
	public FlowNode getKey() {
		return owner;
	}

	/**
	 * True only for ConverterContext instances here; QualifiedNode overrides this to true.
	 */
	public boolean isDirty() {
		return (this instanceof ConverterContext);
	}

	public final String toString() {
		return TextEmitter.render(this);
	}

	public boolean isEnabled() {
		return (this instanceof EnabledNode);
	}

	public PrioritizedItem getSource() {
		return null;
	}

	public Coverage getOwnCoverage() {
		return context;
	}

	/** Adds the bytecode positions of the origin to this statement's. */
	@Override
	public void attach(Coverable origins) {
		// An origin with constant coverage contributes nothing, so the context is left unchanged.
		if (origins.getOwnCoverage().isConstant()) {
			return;
		}
		Coverable[] items = new Coverable[] { origins };
		Coverage current = this.context;
		// merged starts as the shared EMPTY value and the test is by identity, so a context that
		// is EMPTY stays EMPTY whatever the origin holds.
		Coverage merged = CoverageSource.EMPTY;
		if (current != merged) {
			// The current coverage is added to a fresh m_2 built with 1, then firstMatch searches
			// the origin against it; if it finds nothing, the result of parts.b() is used instead.
			androidx.lifecycle.m_2 parts = new androidx.lifecycle.m_2(1);
			current.addTo(parts);
			merged = DefaultCoverageSource.firstMatch(items, parts);
			if (merged == null) {
				merged = parts.b();
			}
		}
		this.context = merged;
	}

	public boolean isSelected() {
		return !(this instanceof HiddenNode);
	}

	public boolean isChecked() {
		return (this instanceof WrapperNode);
	}

	/**
	 * Set through setOwner and read by getKey; QualifiedNode passes it to the access visitor when
	 * it transforms its qualifier.
	 */
	public FlowNode owner;
	/**
	 * Read by getOwnCoverage and by the getCoverage overrides, and replaced by attach.
	 */
	public Coverage context;

	public BaseNode(Coverage c) {
		context = c;
	}

	private static short[] messageTable = new short[] { (short)2230, (short)2189, (short)2186, (short)2192, (short)2185, (short)2177, (short)2187, (short)2242, (short)2193, (short)2245, (short)2183, (short)2176, (short)2245, (short)2182, (short)2180, (short)2185, (short)2185, (short)2188, (short)2187, (short)2178, (short)2245, (short)2184, (short)2180, (short)2199, (short)2190, (short)2214, (short)2199, (short)2176, (short)2180, (short)2193, (short)2186, (short)2199, (short)2245, (short)2186, (short)2187, (short)2245 };
	/**
	 * Builds a string from the table entries from index s up to but not including e, each XORed
	 * with k; setHandler reads all 36 entries.
	 */
	private static String decode(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (messageTable[s+i] ^ k);
		return new String(d);
	}
}
