/*
 * Pairs an expression with an optional class type. apply writes a first text, the expression and a
 * second text. When the type is set it then writes a third text and the type, and it always ends
 * with a space. onEvent lets a visitor replace the expression. matchesNode compares only the
 * expressions. Coverage combines both parts. The factory of normalizes the type before the
 * constructor stores it. Copying is not supported.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.codec.ValueCursor;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.Expression;
import app.expr.ValueExpr;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.listener.Listener;
import app.matching.Visitor;
import app.access.AccessVisitor;
import app.model.ClassType;
import app.output.CodeWriter;
import java.util.List;
import java.util.Vector;
import traversal.TraversalListener;

/** Node holding an expression and an optional class type. */
public class BindingNode extends BaseNode {
	public Expression binding;
	/**
	 * Character data for decodeString: indexes 0-7, 8 and 9-11 feed the three texts that apply
	 * writes.
	 */
	private static short[] ENCODED = { (short)1676, (short)1694, (short)1694, (short)1672, (short)1695, (short)1689, (short)1741, (short)1733, (short)8776, (short)6973, (short)6951, (short)6973 };

/**
 * Returns to - from characters, each being ENCODED[from + i] XOR key; for example decodeString(9,
 * 12, k) yields three characters.
 */
private static String decodeString(int from, int to, int key) {
	char[] out = new char[to - from];
	for (int i = 0; i < to - from; i++)
		out[i] = (char)(ENCODED[from + i] ^ key);
	return new String(out);
}
/** Optional; written by {@link #apply} only when not {@code null}. */
public ClassType init;

@Override
public void onEvent(AccessVisitor visitor) {
	// The visitor's result replaces the stored expression, with the node's owner passed as
	// context.
	binding = visitor.transformExpression(binding, null, owner, null);
}

@Override
public CodeWriter apply(CodeWriter codeWriter) {
	String s1 = decodeString(0, 8, 1773);
	String s2 = decodeString(8, 9, 8801);
	// Calls are chained on one writer, so the order is first text, expression, second text.
	codeWriter.write(s1).apply(binding).write(s2);
	if (init != null) {
		String s3 = decodeString(9, 12, 6941);
		codeWriter.write(s3).apply(init);
	}
	// The trailing space is written whether or not the class type is present.
	codeWriter.writeSpace();
	return codeWriter;
}

@Override
public Node copyWith(Vector<PrioritizedItem> available) {
	throw new UnsupportedOperationException();
}

@Override
public void attachListener(TraversalListener visitor) {
	Expression binding2 = binding;
	binding2.setEnclosing(visitor);
}

public BindingNode(Coverage coverage, Expression binding, ClassType init) {
	super(coverage);
	this.binding = binding;
	this.init = init;
}

@Override
public Coverage getCoverage() {
	Expression binding2 = binding;
	// An absent part becomes a null entry, so the sources array always has two slots, in the order
	// expression, type.
	Coverable newField = binding2 != null ? binding : null;
	Coverable newField2 = init;
	Coverable[] sources = { newField, newField2 != null ? init : null };
	return Coverage.factory.combine(this, sources);
}

@Override
public void restoreContext(Visitor linker, NodeStack stack) {
}

@Override
public boolean matchesNode(ValueCursor other, Listener listener) {
	// Only the cursor's current element is inspected, and the cursor advances only on a match, so
	// a failed match leaves it in place.
	Node peeked = (Node)other.current();
	if (!(peeked instanceof BindingNode)) {
		return false;
	}
	BindingNode next = (BindingNode)peeked;
	// The class type is not compared, so nodes with equal expressions but different types still
	// match.
	if (!binding.equals(next.binding)) {
		return false;
	}
	other.advance();
	return true;
}

@Override
public void onResult(d_2 diagnostics) {
	binding.onResult(diagnostics);
}

public static BindingNode of(Coverage coverage, Expression binding, ClassType init) {
	// init goes through ValueExpr.normalize before it is stored.
	ClassType wrapped = ValueExpr.normalize(init);
	return new BindingNode(coverage, binding, wrapped);
}

@Override
public void setChildren(List<Node> dest) {
	// Adds only this node; the expression and type are not added as separate children.
	dest.add(this);
}
}
