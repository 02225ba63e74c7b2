/*
 * A leaf node that holds a target expression, a scope term, a body list and the item it expects.
 * apply writes an opening text and the scope term. It then writes the target between two copies of
 * a short text, the body entries with separators, and a closing text. createChild accepts only the
 * expected item, runs the flow node's loop-exit check for it, and builds a ConverterContext from
 * the same parts.
 */
package app.ast2;

import analysis.Checks;
import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.config.ResultListener;
import app.coverage.Coverage;
import app.expr.Expression;
import app.expr.ExpressionNode;
import app.expr3.BinaryTerm;
import app.graph3.Node;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

/** Leaf node that turns into a {@link ConverterContext} for its expected item. */
public class ScopeNode extends LeafNode {
	public Expression target;
	/**
	 * Character data for decodeString: indexes 0-7, 8-9 and 10 give the texts of apply, and 11-44
	 * the exception message in createChild.
	 */
	private static short[] ENCODED = { (short)5710, (short)5710, (short)5700, (short)5634, (short)5643, (short)5654, (short)5700, (short)5708, (short)8299, (short)8304, (short)2347, (short)3456, (short)3497, (short)3508, (short)3558, (short)3509, (short)3506, (short)3495, (short)3506, (short)3491, (short)3499, (short)3491, (short)3496, (short)3506, (short)3558, (short)3493, (short)3498, (short)3495, (short)3503, (short)3499, (short)3503, (short)3496, (short)3489, (short)3558, (short)3505, (short)3508, (short)3497, (short)3496, (short)3489, (short)3558, (short)3492, (short)3498, (short)3497, (short)3493, (short)3501 };

/**
 * Returns i1 - i characters, each being ENCODED[i + i3] XOR i2.
 */
private static String decodeString(int i, int i1, int i2) {
	char[] cs = new char[i1 - i];
	for (int i3 = 0; i3 < i1 - i; i3++)
		cs[i3] = (char)(ENCODED[i + i3] ^ i2);
	return new String(cs);
}
/** Item that {@link #createChild} requires. */
public PrioritizedItem expected;

/** Written before the target in {@link #apply}. */
public BinaryTerm scopeSpec;

public List<ExpressionNode> body;

@Override
public void onResult(d_2 diagnostics) {
	// The target is optional, but the body list is passed to diagnostics even when the target is
	// null.
	ResultListener local = this.target;
	Objects.requireNonNull(diagnostics);
	if (local != null) {
		local.onResult(diagnostics);
	}
	diagnostics.y(body);
}

@Override
public CodeWriter apply(CodeWriter codeWriter) {
	String s1 = decodeString(0, 8, 5732);
	CodeWriter next = codeWriter.write(s1).apply(scopeSpec);
	String s2 = decodeString(8, 10, 8272);
	// The same short text is written both before and after the target.
	next.write(s2).apply(target).write(s2);
	boolean first = true;
	Iterator<ExpressionNode> i = body.iterator();
	while (i.hasNext()) {
		ExpressionNode node = i.next();
		// first is true only for the first body entry; with an empty body, the closing text
		// follows the target directly.
		Checks.writeSeparator(first, codeWriter);
		first = false;
		codeWriter.apply(node);
	}
	String s3 = decodeString(10, 11, 2306);
	return codeWriter.write(s3).writeSeparator();
}

public ScopeNode(Coverage coverage, Expression target, PrioritizedItem expected, BinaryTerm scopeSpec, List<ExpressionNode> body) {
	super(coverage);
	this.target = target;
	this.expected = expected;
	this.scopeSpec = scopeSpec;
	this.body = body;
}

@Override
public Coverage getCoverage() {
	return Coverage.combine(this, body, target, scopeSpec);
}

@Override
public Node createChild(FlowNode ref, PrioritizedItem expected2, Vector<PrioritizedItem> available) {
	// The comparison is by identity, so any other item, even an equal one, throws.
	if (expected2 != expected) {
		String s1 = decodeString(11, 45, 3526);
		throw new RuntimeException(s1);
	}
	// The loop-exit check on the flow node runs before the context is created.
	ref.checkLoopExit(expected2);
	Node result = new ConverterContext(context, target, scopeSpec, body, ref, expected2);
	return result;
}
}
