/*
 * A leaf node with no operands that carries only a coverage. copy keeps the same context,
 * getAnnotations turns it into a ScanPlan holding just that context, and apply writes a fixed
 * token, one more character and a separator, all decoded from its own table. All EmptyNode
 * instances are equal, and it rejects every feature filter.
 */
package app.expr3;

import app.model.ClassNode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.ScanPlan;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.access.AccessVisitor;
import resolver.FeatureFilter;

public class EmptyNode extends LeafNode {

	/**
	 * Read only by decodeSpan2, as spans 0-6 and 6-7, each with its own key.
	 */
	private static short[] scrambled2 = { 3358, 3337, 3352, 3353, 3358, 3330,
			2019 };

	@Override
	public ClassNode copy(CopyContext ctx) {
		return new EmptyNode(context);
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}

	@Override
	public Node getAnnotations() {
		return new ScanPlan(context);
	}

	public EmptyNode(Coverage context) {
		super(context);
	}

	/**
	 * Same XOR decoding as BaseNode.decodeSpan, but over scrambled2.
	 */
	private static String decodeSpan2(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled2[start + j] ^ key);
		}
		return new String(buf);
	}

	@Override
	public void setLocation(AccessVisitor resolver, ConstraintMap info) {
	}

	@Override
	public void setScope(Environment2 env, ConstraintMap info) {
	}

	@Override
	public final boolean matches(Object obj, EqualityChecker matcher) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		Class<?> type = obj.getClass();
		// Exact class check, so a subclass instance does not match, whereas equals accepts it.
		return EmptyNode.class == type;
	}

	@Override
	public boolean isCompatible(FeatureFilter filter) {
		return false;
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		return writer.writeToken(decodeSpan2(0, 6, 3436))
				.write(decodeSpan2(6, 7, 2008)).writeSeparator();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EmptyNode;
	}

	@Override
	public void collectInto(RefCollector collector) {
	}
}
