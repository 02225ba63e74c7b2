/*
 * A ValueNode pairing a member type (left) with an expression (right). setLocation rewrites left
 * as a type and right as a value. setScope substitutes left in the full environment, but right
 * only in one restricted to the owner's parameter keys. The node reports left as its super type
 * and the source of its bounds, and right as its body and outer type; getAnnotations wraps right
 * in a FlagStep. The GuardedNode constructor also merges the guard's info into left's metadata.
 */
package app.expr3;

import analysis.RefCollector;
import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.EventRegistry;
import analysis.Filter;
import analysis.Marker;
import app.ast2.FlagStep;
import app.config.Collation;
import app.coverage.Coverage;
import app.expr.ExpressionNode;
import app.expr.GuardedNode;
import app.graph3.Node;
import app.model.ClassType;
import app.model.MemberType;
import app.model.ClassNode;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.access.AccessMode;
import app.access.AccessVisitor;
import resolver.FeatureFilter;
import text.codec.Order;
import java.util.Set;

public class JoinNode extends ValueNode {

	/**
	 * Replaced by visitMember in setLocation and by substituteWith in setScope.
	 */
	public MemberType left;

	/**
	 * Cast back to ExpressionNode after every rewrite, so the resolver and substitution must
	 * return one or a ClassCastException follows.
	 */
	public ExpressionNode right;

	public JoinNode(Coverage context, MemberType type, ExpressionNode expr) {
		super(context);
		this.left = type;
		this.right = expr;
	}

	@Override
	public void visitAll(Collector2<ClassNode> agg) {
		// Hands left, owner and right to the collector in one call, where BaseNode does nothing.
		agg.collect(left, this.owner, right);

	}

	@Override
	public void setLocation(AccessVisitor resolver, ConstraintMap info) {
		left = resolver.visitMember(left, info, this.owner, AccessMode.TYPE);
		right = (ExpressionNode) resolver.rewriteExpression(right, info, this.owner,
				AccessMode.VALUE);
	}

	@Override
	public void setScope(Environment2 env, ConstraintMap info) {
		left = left.substituteWith(env, info, owner);
		// right sees only the owner's parameter keys, which the raw cast treats as Marker values
		// without a check; owner must be set or this throws NullPointerException.
		Environment2 subEnv = env.restrictTo((Set<Marker>) (Set) owner
				.getParams().keys());
		right = (ExpressionNode) right.substitute(subEnv, info, this.owner);
	}

	@Override
	public void bindEvents(EventRegistry n) {
		n.track(left, right, this.owner);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		// Only right is written, with default order and collation, followed by a space; left never
		// appears in the text.
		right.wrapWith(writer, Order.DEFAULT, Collation.DEFAULT);
		return writer.writeSpace();
	}

	@Override
	public ClassNode copy(CopyContext ctx) {
		// Goes through the plain constructor, so the GuardedNode metadata merge is not repeated
		// for the copy.
		return new JoinNode(context, ctx.mapTarget(left),
				(ExpressionNode) ctx.mapElement(right));
	}

	@Override
	public boolean isOrdered() {
		return true;
	}

	@Override
	public final boolean matches(Object obj, EqualityChecker matcher) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		Class<?> type = obj.getClass();
		if (JoinNode.class != type)
			return false;
		JoinNode other = (JoinNode) obj;

		// left is compared as a plain object, right as a matcher expression, and both must agree.
		if (!matcher.equalObjects(left, other.left))
			return false;
		if (!matcher.equalMatchers(right, other.right))
			return false;

		return true;
	}

	@Override
	public boolean isCompatible(FeatureFilter filter) {
		// Compatibility depends on right alone.
		return right.isSubclassOf(filter);
	}

	@Override
	public MemberType getSuperType() {
		return left;
	}

	@Override
	public boolean equals(Object that) {

		if (that == this)
			return true;
		if (!(that instanceof JoinNode))
			return false;

		JoinNode _that = (JoinNode) that;

		// Uses instanceof and plain equals on both parts, whereas matches requires the exact
		// class.
		if (!(left.equals(_that.left) && right.equals(_that.right)))
			return false;

		return true;

	}

	@Override
	public void collectInto(RefCollector collector) {
		left.collectDependencies(collector);
		right.setEnclosing(collector);
	}

	@Override
	public ExpressionNode getBody() {
		return right;
	}

	@Override
	public ConstraintMap<MemberType> getBounded(
			Filter<MemberType, ?> filter) {
		// Bounds come from left's own getBounds instead of BaseNode's empty map.
		return this.left.getBounds(filter);
	}

	@Override
	public ClassType getOuter() {
		return right;
	}

	@Override
	public Coverage getCoverage() {
		return this.context;
	}

	@Override
	public Node getAnnotations() {
		return new FlagStep(context, right, false);
	}

	public JoinNode(Coverage context, MemberType type, GuardedNode expr) {
		// The main constructor runs first so that left is set before its metadata takes expr.info;
		// a null type throws NullPointerException here.
		this(context, type, (ExpressionNode) expr);
		this.left.getMetadata().merge(expr.info);
	}
}
