/*
 * Holds a grouping expression, a fixed sort key and a distinct flag. setLocation replaces the
 * expression through the access resolver and setScope through environment substitution, both
 * scoped to owner. copy maps the expression through the CopyContext and carries distinct across.
 * getAnnotations hands all three values to a RepeatNode, and coverage is recombined from the
 * expression on each call.
 */
package app.expr3;

import app.model.ClassNode;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.RepeatNode;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.RefNode;
import app.graph3.Node;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.access.AccessMode;
import app.access.AccessVisitor;
import java.util.Collections;
import java.util.Set;

public class GroupNode extends BaseNode {

	/**
	 * Rewritten in place by setLocation and setScope, so getAnnotations and apply reflect those
	 * passes only once they have run.
	 */
	public ClassType expression;

	/**
	 * Starts false and becomes true only through setBound with r false; no method here resets it.
	 */
	public boolean distinct = false;

	/**
	 * Shared unchanged by copies and printed after the expression, but matches ignores it.
	 */
	public final PrioritizedItem sortKey;

	/**
	 * apply decodes two spans from this table, 0-8 and 8-15, each with its own key.
	 */
	private static short[] scrambled4 = { 6842, 6846, 6816, 6845, 6826,
			6817, 6889, 6881, 6129, 6136, 6051, 6136, 6135, 6135, 6136 };

	private static String decodeSpan4(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled4[start + j] ^ key);
		}
		return new String(buf);
	}

	public GroupNode(Coverage context, ClassType expression,
			PrioritizedItem sortKey) {
		super(context);
		this.expression = expression;
		this.sortKey = sortKey;
	}

	@Override
	public Set<MemberType> getNestedTypes() {
		// Only a RefNode expression yields a nested type, as a one-element set holding its ref;
		// any other expression gives null.
		if (expression instanceof RefNode) {
			return Collections.singleton(((RefNode) expression).ref);
		}
		return null;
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
		// mapElement lets the copy context swap in a copied expression; the sortKey instance is
		// shared.
		GroupNode groupNode = new GroupNode(context,
				ctx.<ClassType> mapElement(expression), sortKey);
		groupNode.distinct = distinct;
		return groupNode;
	}

	@Override
	public Node getAnnotations() {
		return new RepeatNode(context, expression, sortKey, distinct);
	}

	@Override
	public final boolean matches(Object obj, EqualityChecker matcher) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		Class<?> type = obj.getClass();
		if (GroupNode.class != type)
			return false;
		GroupNode other = (GroupNode) obj;

		// Only the expression is compared, so two groups that differ just in sortKey or distinct
		// still match.
		if (!matcher.equalMatchers(expression, other.expression))
			return false;

		return true;
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		// Output order is a decoded prefix, the expression, a decoded label followed by sortKey,
		// then a separator.
		return writer.write(decodeSpan4(0, 8, 6857))
				.apply(expression)
				.write(androidx.activity.result.a_2.a(decodeSpan4(8, 15, 6104))
						.append(sortKey).toString())
				.writeSeparator();
	}

	@Override
	public void setBound(MemberType type, boolean r) {
		// A true r leaves the flag untouched, so once distinct is set it stays set.
		if (!r) {
			distinct = true;
		}
	}

	@Override
	public void collectInto(RefCollector collector) {
		expression.setEnclosing(collector);
	}

	@Override
	public boolean isSealed() {
		// Reports not sealed, overriding BaseNode's default of true.
		return false;
	}

	@Override
	public Coverage getCoverage() {
		// Derived on each call from this node and the current expression instead of being read
		// from context.
		Coverable[] parts = { expression };
		Coverage item = Coverage.factory.combine(this, parts);
		return item;
	}
}
