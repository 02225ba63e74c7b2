/*
 * Leaf node wrapping one operand expression. setLocation and setScope replace the operand within
 * the owner's scope, and copy maps it through the CopyContext. getAnnotations builds a FilterPlan
 * from context and operand, and apply writes a decoded token before the operand. Matching and
 * equality depend on the operand alone, and coverage is recomputed from it on each call.
 */
package app.expr3;

import app.model.ClassNode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.FilterPlan;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.access.AccessMode;
import app.access.AccessVisitor;
import resolver.FeatureFilter;

public class UnaryNode extends LeafNode {

	/**
	 * Rewritten in place by both resolution passes, so the plan and text reflect those passes only
	 * once they have run.
	 */
	public ClassType operand;
	/**
	 * Read only by decodeSpan5 for the six-character token in apply.
	 */
	private static short[] scrambled5 = { 7649, 7677, 7655, 7674, 7650,
			7605 };

	private static String decodeSpan5(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled5[start + j] ^ key);
		}
		return new String(buf);
	}

	public UnaryNode(Coverage context, ClassType expr) {
		super(context);
		this.operand = expr;
	}

	@Override
	public void setLocation(AccessVisitor resolver, ConstraintMap info) {
		operand = resolver.rewriteExpression(operand, info, this.owner,
				AccessMode.VALUE);
	}

	@Override
	public void setScope(Environment2 env, ConstraintMap info) {
		operand = operand.substitute(env, info, this.owner);
	}

	@Override
	public ClassNode copy(CopyContext ctx) {
		// context is carried over as is; only the operand goes through mapElement.
		return new UnaryNode(context, ctx.<ClassType> mapElement(operand));
	}

	@Override
	public final boolean matches(Object obj, EqualityChecker matcher) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		Class<?> type = obj.getClass();
		// Exact class test, so subclass instances never match, although equals accepts them
		// through instanceof.
		if (UnaryNode.class != type)
			return false;
		UnaryNode other = (UnaryNode) obj;

		if (!matcher.equalMatchers(operand, other.operand))
			return false;

		return true;
	}

	@Override
	public boolean isCompatible(FeatureFilter filter) {
		// Here the filter inspects the operand, whereas SelectionNode and JoinNode let their
		// expression test itself against the filter.
		return filter.acceptsContext(operand);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		return writer.writeToken(decodeSpan5(0, 6, 7573)).apply(operand)
				.writeSpace();
	}

	@Override
	public boolean equals(Object that) {

		if (that == this)
			return true;
		if (!(that instanceof UnaryNode))
			return false;

		UnaryNode _that = (UnaryNode) that;

		return operand.equals(_that.operand);

	}

	@Override
	public void collectInto(RefCollector collector) {
		operand.setEnclosing(collector);
	}

	@Override
	public Node getAnnotations() {
		return new FilterPlan(context, operand);
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = { this.operand };
		// The local context shadows the field, which is left unchanged.
		Coverage context = Coverage.factory.combine(this, parts);
		return context;
	}
}
