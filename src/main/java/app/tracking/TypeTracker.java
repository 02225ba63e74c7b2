/*
 * Runs as a visitor over expressions: each int, long, double or float literal is checked against
 * the number classes' special values and, on a match, replaced by a reference to the static field
 * that names it. Every other expression is left to the base visitor's rewriting. The type given at
 * construction decides where the rewrite is held back.
 */
package app.tracking;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.binding.StaticFieldRef;
import app.expr.ConstantNode;
import app.expr.RefNode;
import app.fold.Literal;
import app.model.ClassType;
import app.model.TypeMembers;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import codec.BaseVisitor;

/**
 * Rewrites the constants of one class's code (its fields' constant values) that stand for a
 * named constant of the number classes: the extreme values and, for floating point, NaN and the
 * infinities are written as Integer.MAX_VALUE and the like. Inside the class that declares such a
 * constant the plain value stays.
 */
public class TypeTracker extends BaseVisitor {
	public final Type self;

	public TypeTracker(Type self) {
		super(8);
		this.self = self;
	}

	@Override
	public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		// Only a ConstantNode is handled here; anything else goes to BaseVisitor's own rewriting.
		if (!(expression instanceof ConstantNode))
			return super.rewriteExpression(expression, ssa, statement, mode);
		Literal literal = ((ConstantNode) expression).value;
		String owner;
		String name = null;
		ColumnRef type;
		// Kinds 1 to 4 are int, long, double and float; each case sets the owner class, the
		// field's type and, on a match, the field name, leaving name null otherwise.
		switch (literal.kind) {
		case 1: {
			int value = literal.asInt();
			owner = "java.lang.Integer";
			type = ColumnRef.INT;
			if (value == Integer.MAX_VALUE)
				name = "MAX_VALUE";
			else if (value == Integer.MIN_VALUE)
				name = "MIN_VALUE";
			break;
		}
		case 2: {
			long value = literal.asLong();
			owner = "java.lang.Long";
			type = ColumnRef.LONG;
			if (value == Long.MAX_VALUE)
				name = "MAX_VALUE";
			else if (value == Long.MIN_VALUE)
				name = "MIN_VALUE";
			break;
		}
		case 3: {
			double value = literal.asDouble();
			owner = "java.lang.Double";
			type = ColumnRef.DOUBLE;
			// NaN is tested first because NaN compares unequal to everything, itself included;
			// Double.MIN_VALUE is the smallest positive double, so -Double.MAX_VALUE gets no name
			// and stays a literal.
			name = Double.isNaN(value) ? "NaN" : value == Double.POSITIVE_INFINITY ? "POSITIVE_INFINITY"
					: value == Double.NEGATIVE_INFINITY ? "NEGATIVE_INFINITY" : value == Double.MAX_VALUE ? "MAX_VALUE"
					: value == Double.MIN_VALUE ? "MIN_VALUE" : null;
			break;
		}
		case 4: {
			float value = literal.asFloat();
			owner = "java.lang.Float";
			type = ColumnRef.FLOAT;
			name = Float.isNaN(value) ? "NaN" : value == Float.POSITIVE_INFINITY ? "POSITIVE_INFINITY"
					: value == Float.NEGATIVE_INFINITY ? "NEGATIVE_INFINITY" : value == Float.MAX_VALUE ? "MAX_VALUE"
					: value == Float.MIN_VALUE ? "MIN_VALUE" : null;
			break;
		}
		// Any other literal kind has no named constant here and comes back as it is.
		default:
			return expression;
		}
		Type ownerType = app.typemodel.ClassType.fromClassName(owner);
		// In the declaring class itself a field written as its own name would refer to itself, so
		// the literal stays.
		if (name == null || ownerType.equals(self))
			return expression;
		// Example: the int literal 2147483647 becomes a reference to the static int field
		// Integer.MAX_VALUE.
		return new RefNode(new StaticFieldRef(new TypeRef(type, TypeRef.DEFAULT_FLAGS, true), ownerType, name));
	}
}
