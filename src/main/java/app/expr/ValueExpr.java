/*
 * Models a cast node whose only child is the operand; the target type lives in the node's type
 * info. Two static helpers peel casts from the outside of an expression: unwrap removes every
 * layer, while normalize removes only the layers canUnwrap allows, so explicit casts and casts the
 * operand type cannot satisfy stay. Rewriting passes replace the operand in place, copy maps it
 * into a new node that keeps the explicit flag, and writeBody prints (Type) followed by the
 * operand.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Substitution;
import app.typemodel.Type;
import app.typeref.TypeRef;
import text.codec.Order;

/**
 * A cast of the operand to this node's type. An explicit cast is always written; one that is not
 * explicit may be dropped where the operand's type converts to the target without it.
 */
public class ValueExpr extends Node {
	public ClassType operand;
	public final boolean explicit;

	/** The value under any casts wrapped around it. */
	public static ClassType unwrap(ClassType value) {
		// Strips every cast layer, explicit or not; for (A)(B)x it returns x.
		while (value instanceof ValueExpr)
			value = ((ValueExpr) value).operand;
		return value;
	}

	public ValueExpr(Coverage context, TypeRef info, ClassType operand) {
		this(context, info, operand, false);
	}

	public ValueExpr(Coverage context, TypeRef info, ClassType operand, boolean explicit) {
		super(context, info);
		this.operand = operand;
		this.explicit = explicit;
	}

	/** True when the cast may be left out: not explicit, and the operand converts on its own. */
	public boolean canUnwrap(Substitution binding) {
		if (explicit)
			return false;
		Type from = operand.getDeclaredKind().getType();
		Type to = info.getType();
		// The operand's declared type must be a subtype of the target under the given binding; a
		// String operand cast to Object qualifies, an Object operand cast to String does not.
		return from.isSubtypeOf(to, binding);
	}

	/** The expression with casts that may be left out removed from its outside. */
	public static ClassType normalize(ClassType expression) {
		// Passes no binding and stops at the first layer that must stay, so any casts beneath that
		// layer are kept too.
		while (expression instanceof ValueExpr && ((ValueExpr) expression).canUnwrap(null))
			expression = ((ValueExpr) expression).operand;
		return expression;
	}

	@Override
	public ClassType copy(CopyContext copyContext) {
		return new ValueExpr(context, info, copyContext.mapElement(operand), explicit);
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		operand.setEnclosing(collector);
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = { operand };
		return Coverage.choose(this, parts);
	}

	@Override
	public Order getStyle() {
		return Order.UNARY;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		writer.writeSymbol("(").writeNode(info.getType()).writeSymbol(")");
		// The operand is written through wrapWith, told it sits in unary order on the right-hand
		// side of the cast.
		operand.wrapWith(writer, Order.UNARY, Collation.RIGHT);
		return writer;
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {
		if (target == null)
			return false;
		if (target == this)
			return true;
		if (!(target instanceof ValueExpr))
			return false;
		ValueExpr other = (ValueExpr) target;
		// Unlike equals, the explicit flag plays no part here: types are compared through the
		// checker and operands as matchers.
		return checker.equalObjects(info.getType(), other.info.getType()) && checker.equalMatchers(operand, other.operand);
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {
		operand = operand.substitute(env, constraints, members);
		return this;
	}

	@Override
	public boolean equals(Object target) {
		if (target == this)
			return true;
		if (!(target instanceof ValueExpr))
			return false;
		ValueExpr other = (ValueExpr) target;
		return explicit == other.explicit && info.getType().equals(other.info.getType()) && operand.equals(other.operand);
	}

	@Override
	public int hashCode() {
		// Leaves out the target type, which equals does compare; equal casts still hash alike.
		return operand.hashCode() * 31 + (explicit ? 1 : 0);
	}

	@Override
	public ClassType withArguments(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		operand = visitor.rewriteExpression(operand, constraints, members, mode);
		return this;
	}

	@Override
	public void onResult(d_2 collector) {
		// The target type is reported to the collector before the operand's own results.
		collector.x(info.getType());
		operand.onResult(collector);
	}
}
