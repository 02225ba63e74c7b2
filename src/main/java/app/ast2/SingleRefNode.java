/*
 * A value node holding one item. apply writes a fixed text followed by a separator. On copy, the
 * node becomes a reference node for its item, provided that item is among the available ones.
 * Matching and listing children throw, and the visitor hooks do nothing.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.access.AccessVisitor;
import app.output.CodeWriter;
import java.util.List;
import java.util.Vector;
import traversal.TraversalListener;

/**
 * Node that holds a single {@link PrioritizedItem}.
 */
public class SingleRefNode extends ValueNode {
	/**
	 * Character data for decodeString: indexes 0-11 give the single text that apply writes.
	 */
	private static short[] ENCODED = { (short)7079, (short)7079, (short)7085, (short)7150, (short)7138, (short)7139, (short)7161, (short)7140, (short)7139, (short)7160, (short)7144, (short)7094 };

/**
 * Returns to - from characters, each being ENCODED[from + i] XOR key.
 */
private static String decodeString(int from, int to, int key) {
	char[] out = new char[to - from];
	for (int i = 0; i < to - from; i++)
		out[i] = (char)(ENCODED[from + i] ^ key);
	return new String(out);
}
/** Item returned by {@link #getValue} and looked up in {@link #copyWith}. */
public final PrioritizedItem ref;

@Override
public void onResult(d_2 diagnostics) {
}

@Override
public CodeWriter apply(CodeWriter codeWriter) {
	return codeWriter.write(decodeString(0, 12, 7053)).writeSeparator();
}

@Override
public boolean matchesNode(ValueCursor other, Listener listener) {
	throw new UnsupportedOperationException();
}

@Override
public PrioritizedItem getValue() {
	return ref;
}

public SingleRefNode(Coverage coverage, PrioritizedItem ref) {
	super(coverage);
	this.ref = ref;
}

@Override
public void onEvent(AccessVisitor visitor) {
}

@Override
public void restoreContext(Visitor linker, NodeStack stack) {
}

@Override
public Node copyWith(Vector<PrioritizedItem> available) {
	PrioritizedItem selected = PrioritizedItem.findActive(available);
	// No copy is made when the held item is not among the available items.
	if (!available.contains(ref)) {
		return null;
	}
	// The reference's flag is true only when the held item is also the active one; otherwise the
	// item is marked used first.
	boolean matches = selected == ref;
	if (!matches) {
		ref.markUsed();
	}
	return new ReferenceNode2(context, ref, matches);
}

@Override
public void setChildren(List<Node> dest) {
	throw new UnsupportedOperationException();
}

@Override
public void attachListener(TraversalListener visitor) {
}

@Override
public Coverage getCoverage() {
	return context;
}
}
