/*
 * Leaf node selecting an expression under a projection type. If the projection is a Leaf, the
 * constructor wraps the expression in a ValueExpr typed by it. If the projection is a ColumnRef
 * that the expression's declared kind is not compatible with, getAnnotations adds a similar
 * wrapper before building a ScanPlan. setLocation and setScope rewrite the expression within
 * owner, and matches, equals and compatibility look only at the expression.
 */
package app.expr3;

import app.model.ClassNode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.ScanPlan;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.ValueExpr;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typemodel.Leaf;
import app.typemodel.Type;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.typeref.TypeRef;
import resolver.FeatureFilter;

public class SelectionNode extends LeafNode {

	/**
	 * May already be the ValueExpr wrapper built in the constructor, in which case the later
	 * passes rewrite the wrapper, not the raw expression.
	 */
	public ClassType expression;

	/**
	 * Fixed at construction, shared by copies, and left out of both matches and equals.
	 */
	public final Type projection;

	/**
	 * Read only by decodeSpan3 for the token that apply writes.
	 */
	private static short[] scrambled3 = { 1467, 1452, 1469, 1468, 1467, 1447,
			1513 };

	private static String decodeSpan3(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled3[start + j] ^ key);
		}
		return new String(buf);
	}

	public SelectionNode(Coverage context, ClassType expression, Type projection) {
		super(context);
		this.expression = expression;
		if (projection instanceof Leaf) {
			// The original expression becomes the inner part of a ValueExpr with UNKNOWN coverage
			// and TypeRef(projection, 5, true).
			this.expression = new ValueExpr(Coverage.UNKNOWN,
					new TypeRef(projection, 5, true), this.expression);
		}
		this.projection = projection;
	}

	@Override
	public void setLocation(AccessVisitor resolver, ConstraintMap info) {
		expression = resolver.rewriteExpression(expression, info, this.owner,
				AccessMode.VALUE);
	}

	@Override
	public void setScope(Environment2 env, ConstraintMap info) {
		expression = expression.substitute(env, info, this.owner);
	}

	@Override
	public ClassNode copy(CopyContext ctx) {
		ClassType mapped = ctx.mapElement(expression);
		// For a Leaf projection the constructor wraps mapped once more; overwriting expression on
		// the next line keeps the copy at a single wrapper layer.
		SelectionNode copy = new SelectionNode(context, mapped, this.projection);
		// The mapped expression already carries any ValueExpr wrapper from the original.
		copy.expression = mapped;
		return copy;
	}

	@Override
	public final boolean matches(Object obj, EqualityChecker matcher) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		Class<?> type = obj.getClass();
		if (SelectionNode.class != type)
			return false;
		SelectionNode other = (SelectionNode) obj;

		if (!matcher.equalMatchers(expression, other.expression))
			return false;

		return true;
	}

	@Override
	public boolean isCompatible(FeatureFilter filter) {
		return expression.isSubclassOf(filter);
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		// Writes a decoded token, the expression, then a space; the projection is not printed.
		return writer.writeToken(decodeSpan3(0, 7, 1481)).apply(expression)
				.writeSpace();
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that == this)
			return true;
		if (!(that instanceof SelectionNode))
			return false;

		SelectionNode _that = (SelectionNode) that;

		// Equal expressions make equal nodes even when the projections differ.
		return expression.equals(_that.expression);

	}

	@Override
	public void collectInto(RefCollector collector) {
		expression.setEnclosing(collector);
	}

	@Override
	public Node getAnnotations() {
		ClassType expr = expression;

		// This wrapper passes an extra true argument, unlike the constructor's. It is built per
		// call and never stored, so the expression field stays unchanged.
		if ((projection instanceof ColumnRef)
				&& !expr.getDeclaredKind().getType()
						.isCompatibleWith(projection, null)) {
			TypeRef proj = new TypeRef(projection, 5, true);
			expr = new ValueExpr(Coverage.UNKNOWN, proj, expression, true);
		}

		return new ScanPlan(context, expr, projection);
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = { expression };
		// Recombined from the current expression on each call.
		Coverage item = Coverage.factory.combine(this, parts);
		return item;
	}
}
