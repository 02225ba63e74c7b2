/*
 * Represents a prefix operator applied to one operand expression, written as the operator symbol
 * followed by the operand in the UNARY style. Its declared type comes from the operand, with the
 * BASE kind swapped for a TARGET kind at construction. lookupInstance folds the node to a constant
 * when the operand folds to one and the node's type is a convertible ColumnRef; otherwise it
 * returns null. substitute and withArguments replace the operand in place and return the same
 * node. copy builds a new node, so its type is derived again from the copied operand.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.fold.ConstantFolder;
import app.fold.Literal;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import java.util.Map;
import app.config.Collation;
import text.codec.Order;
import app.typeref.TypeRef;

public class UnaryNode extends Node
{
	public final BinaryOp op;
	public ClassType operand;
	public UnaryNode(Coverage context, ClassType operand, BinaryOp op)
	{
		super(context, resultKind(operand));
		this.operand = operand;
		this.op = op;
	}
	// the operand's kind, replaced by a new target kind when it is the base kind
	private static TypeRef resultKind(ClassType operand)
	{
		// Example: an operand of kind BASE yields a new TypeRef for TARGET, and refine is called
		// on the operand's own kind with it before the node adopts the new one; any other kind is
		// used as it is.
		TypeRef kind = operand.getDeclaredKind();
		if (kind.getType() == ColumnRef.BASE)
		{
			final ColumnRef target = ColumnRef.TARGET;
			final TypeRef promoted = new TypeRef(target, 9);
			kind.refine(promoted, target, true);
			kind = promoted;
		}
		return kind;
	}
	@Override
	public CodeWriter writeBody(CodeWriter writer)
	{
		writer.append(op.symbol);
		operand.wrapWith(writer, Order.UNARY, Collation.NONE);
		return writer;
	}
	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> context)
	{
		// Folding starts from the operand's constant; a non-constant operand stops here with null.
		ConstantNode element = operand.lookupInstance(context);
		if(element == null)
		{
			return null;
		}

		if (!(info.getType() instanceof ColumnRef))
		{
			return null;
		}
		ColumnRef type = (ColumnRef) info.getType();
		// Only ColumnRef types marked convertible are folded, and the operand constant is first
		// converted to that type; a failed conversion gives null.
		if (!type.convertible) {
			return null;
		}
		final ConstantNode second = ConstantFolder.convertConstant(element, type);
		Literal operand2 = (second != null) ? second.value : null;
		if (operand2 == null) {
			return null;
		}
		final BinaryOp NEGATE = BinaryOp.NEGATE;
		Literal result = null;
		// Dispatches on the type's ordinal; ordinals without a case, including 0 and 2, leave
		// result null, so the method returns null.
		switch (type.ordinal())
		{
			case 1:
			{
				final Integer lhs = ConstantFolder.foldUnary(operand2.asInt(), op);
				if (lhs != null)
				{
					// The value is folded as an int and narrowed with a byte cast, so a folded 128
					// becomes -128.
					result = Literal.ofIntOfType((byte) lhs.intValue(), type);
				}
				break;
			}
			case 3:
			{
				final Integer lhs = ConstantFolder.foldUnary(operand2.asInt(), op);
				if (lhs != null)
				{
					// Narrowed with a short cast, so a folded 32768 becomes -32768.
					result = Literal.ofIntOfType((short) lhs.intValue(), type);
				}
				break;
			}
			case 4:
			{
				final Integer lhs = ConstantFolder.foldUnary(operand2.asInt(), op);
				if (lhs != null)
				{
					result = Literal.ofIntOfType(lhs, type);
				}
				break;
			}
			case 5:
			{
				final long v = operand2.asLong();
				final Long lhs;
				// For long operands, only op ordinals 6 (negation) and 16 (bitwise complement)
				// fold; with v = 5 they give -5 and -6, and any other operator gives null.
				switch (op.ordinal())
				{
					case 6:
						lhs = -v;
						break;
					case 16:
						lhs = ~v;
						break;
					default:
						lhs = null;
						break;
				}
				if (lhs != null)
				{
					result = Literal.ofLong(lhs);
				}
				break;
			}
			case 6:
			{
				final float v = operand2.asFloat();
				// Float and double fold only NEGATE, so 2.5 becomes -2.5; every other operator
				// leaves the result null.
				final Float lhs = op == NEGATE ? -v : null;
				if (lhs != null)
				{
					result = Literal.ofFloat(lhs);
				}
			break;
			}
			case 7:
			{
				final double v = operand2.asDouble();
				final Double lhs = op == NEGATE ? -v : null;
				if (lhs != null)
				{
					result = Literal.ofDouble(lhs);
				}
				break;
			}
		}
		return (result != null) ? new ConstantNode(result) : null;
	}
	@Override
	public ClassType copy(CopyContext copier)
	{
		// Builds a new node from the copied operand, so the constructor derives the declared type
		// again.
		return new UnaryNode(context, copier.mapElement(operand), op);
	}
	@Override
	public Coverage getCoverage()
	{
		Coverable[] coverables = { operand };
		return Coverage.factory.combine(this, coverables);
	}
	@Override
	public void setEnclosing(RefCollector enclosing)
	{
		operand.setEnclosing(enclosing);
	}
	@Override
	public Order getStyle()
	{
		return Order.UNARY;
	}
	@Override
	public boolean matches(Object other, EqualityChecker context)
	{
		// test identity
		if (this == other) return true;
		if (other == null || UnaryNode.class != other.getClass())  return false;
		final UnaryNode rhs = (UnaryNode) other;
		
		if (!context.equalMatchers(operand, rhs.operand))  return false;
		if (!context.equalObjects(op, rhs.op))  return false;
		
		return true;
	}
	@Override
	public ClassType substitute(Environment2 env, ConstraintMap map, TypeMembers context)
	{
		// Replaces the operand and returns this node, so the caller's existing node is changed
		// rather than copied.
		operand = operand.substitute(env, map, context);
		return this;
	}
	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;

		if (other == null || UnaryNode.class != other.getClass())  return false;
		final UnaryNode rhs = (UnaryNode) other;

		if (!(operand != null ? operand.equals(rhs.operand) : rhs.operand == null))  return false;
		if (!(op == rhs.op))  return false;

		return true;
	}
	@Override
	public ClassType withArguments(AccessVisitor caster, ConstraintMap table, TypeMembers members, AccessMode mode)
	{
		operand = caster.rewriteExpression(operand, table, members, mode);
		return this;
	}
	@Override
	public void onResult(d_2 results)
	{
		operand.onResult(results);
	}
}
