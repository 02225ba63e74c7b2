/*
 * Base for nodes with no child flow nodes: visiting context is a final no-op, visibility and
 * selection are final and false, and traversal and access events do nothing. Collecting children
 * throws UnsupportedOperationException unless a subclass overrides setChildren, as ConstantNode
 * does, and matchesNode always throws unless overridden.
 */
package app.ast2;

import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.functional.Predicate2;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.MemberType;
import app.listener.Listener;
import app.access.AccessVisitor;
import app.event.Event;
import analysis.PrioritizedItem;
import traversal.TraversalListener;
import java.util.List;

public abstract class LeafNode extends BaseNode {
	public String render(Event r, Predicate2<String> p) {
		return null;
	}

	/**
	 * This and applyContext are both final no-ops, so a visitor passed through a leaf never
	 * reaches anything below it and subclasses cannot change that.
	 */
	public final void restoreContext(Visitor r, NodeStack s) {}

	public final boolean isVisible() {
		return false;
	}

	/**
	 * Only ConstantNode instances report ready.
	 */
	public boolean isReady() {
		return (this instanceof ConstantNode);
	}

	public List<MemberType> getChildren() {
		return null;
	}

	public final boolean isSelected() {
		return false;
	}

	public void setChildren(List<Node> r) {
		// Subclasses that can be asked for their children must override this, or collection stops
		// here with this exception.
		throw new UnsupportedOperationException(decode49(0, 41, 1364));
	}
	public boolean matchesNode(ValueCursor c, Listener l) {
		throw new UnsupportedOperationException();
	}

	public void onEvent(AccessVisitor r) {}

	public void attachListener(TraversalListener l) {}

	public final void applyContext(Visitor r, NodeStack s) {}

	public PrioritizedItem getSource() {
		return null;
	}

	public LeafNode(Coverage c) {
		super(c);
	}

	private static short[] errorTable = new short[] { (short)1303, (short)1333, (short)1338, (short)1395, (short)1312, (short)1396, (short)1336, (short)1341, (short)1338, (short)1329, (short)1333, (short)1318, (short)1341, (short)1319, (short)1329, (short)1396, (short)1333, (short)1338, (short)1396, (short)1313, (short)1338, (short)1319, (short)1312, (short)1318, (short)1313, (short)1335, (short)1312, (short)1313, (short)1318, (short)1329, (short)1328, (short)1396, (short)1319, (short)1312, (short)1333, (short)1312, (short)1329, (short)1337, (short)1329, (short)1338, (short)1312 };
	/**
	 * Same scheme as BaseNode.decode: entries s up to e of errorTable, each XORed with k.
	 */
	private static String decode49(int s, int e, int k) {
		char[] d = new char[e - s];
		for (int i=0;i<e-s;i++) d[i] = (char) (errorTable[s+i] ^ k);
		return new String(d);
	}
}
