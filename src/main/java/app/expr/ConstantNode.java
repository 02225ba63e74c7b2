/*
 * Represents a literal value as an expression node, with shared instances for common numbers and
 * null, and factories that build or narrow integer constants for a target column type. The class's
 * only own field is a final Literal, so copy, substitute, withArguments and lookupInstance all
 * return this same instance, and coverage is always UNKNOWN. Equality compares the wrapped
 * Literal, either directly or through an EqualityChecker. A literal of kind 7 carries a Type,
 * which setEnclosing and onResult pass on. A literal of kind 1 is read as an int by resolve and
 * narrowTo.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import app.access.TypeKey;
import analysis.ConstraintMap;
import analysis.EqualityChecker;
import analysis.Environment2;
import analysis.RefCollector;
import analysis.RefKind;
import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.fold.Literal;
import app.matching.DashStyleCollector;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typemodel.Kind;
import app.typemodel.Scope;
import app.typemodel.Type;
import java.util.Map;
import java.util.Objects;
import refs.TypeReference;
import resolver.FeatureFilter;
import text.codec.Order;
import app.typeref.TypeRef;

public class ConstantNode extends Node {
    /**
     * ZERO_INT and ONE_INT wrap Literal.ofIndex values, while INT_ZERO_NODE and INT_ONE_NODE wrap
     * Literal.ofInt values; createForKind returns the first pair, and isOne tests against
     * INT_ONE_NODE, not ONE_INT.
     */
    public static final ConstantNode ZERO_INT = new ConstantNode(Literal.ofIndex(0));
    public static final ConstantNode ONE_INT = new ConstantNode(Literal.ofIndex(1));
    public static final ConstantNode NEG_ONE_INT = new ConstantNode(Literal.ofInt(-1));
    public static final ConstantNode NULL_VALUE = new ConstantNode(Literal.ofNull());
    public static final ConstantNode INT_ZERO_NODE = new ConstantNode(Literal.ofInt(0));
    public static final ConstantNode INT_ONE_NODE = new ConstantNode(Literal.ofInt(1));
    public static final ConstantNode LONG_ONE = new ConstantNode(Literal.ofLong(1L));
    public static final ConstantNode DOUBLE_ZERO = new ConstantNode(Literal.ofDouble(0.0d));
    public static final ConstantNode DOUBLE_ONE = new ConstantNode(Literal.ofDouble(1.0d));
    public static final ConstantNode DOUBLE_NEG_ONE = new ConstantNode(Literal.ofDouble(-1.0d));

    /** True for the numeric constant one, which an increment adds (x += 1 is x++). */
    public static boolean isUnit(ClassType node) {
        if (!(node instanceof ConstantNode)) {
            return false;
        }
        // Reads the raw payload, so any Number payload whose doubleValue is exactly 1.0 passes,
        // unlike isOne, which checks only two specific nodes; a non-number payload fails the
        // instanceof test.
        Object value = ((ConstantNode) node).value.value;
        return value instanceof Number && ((Number) value).doubleValue() == 1.0d;
    }
    public static final ConstantNode FLOAT_ZERO = new ConstantNode(Literal.ofFloat(0.0f));
    public static final ConstantNode FLOAT_ONE = new ConstantNode(Literal.ofFloat(1.0f));
    public static final ConstantNode FLOAT_NEG_ONE = new ConstantNode(Literal.ofFloat(-1.0f));
    /**
     * Literal wrapped by this node; its kind decides how the payload is read (1 as an int, 7 as a
     * Type), and its typeInfo becomes the node's declared type.
     */
    public final Literal value;

    public ConstantNode(Literal value) {
        super(Coverage.UNKNOWN, value.typeInfo);
        this.value = value;
    }

    @Override
    public <T> T resolve(TypeKey<T> key) {
        // The key must be this probe type, or the cast throws ClassCastException; the method only
        // updates the probe's outer state and always returns null.
        DashStyleCollector.DashStateTracker.DashBoundsProbe that = (DashStyleCollector.DashStateTracker.DashBoundsProbe) key;
        Objects.requireNonNull(that);
        Literal literal = this.value;
        ColumnRef target = that.outer.target;
        // only an int literal within the target's range keeps it visible
        int intValue;
        // The order of the tests matters: asInt is called only once kind is 1. Example: with
        // target min 0 and max 255, a literal 300 or a non-int literal clears visible, while 200
        // leaves it as it was; this never sets visible back to true.
        if (literal.kind != 1 || (intValue = literal.asInt()) < target.min || intValue > target.max) {
            that.outer.visible = false;
        }
        return null;
    }

    @Override
    public void setEnclosing(RefCollector enclosing) {
        int i = this.value.kind;
        if (i == 7) {
            Object o = this.value.value;
            if (o instanceof Type) {
                Type type = (Type) o;
                Scope scope = type.getQualifier();
                // Reports a Type only when its qualifier is local and not yet resolved; any other
                // type literal is skipped.
                if (!scope.isLocal() || scope.isResolved()) {
                    return;
                }
                enclosing.collect(new TypeReference(type), RefKind.LITERAL);
            }
        }
    }

    public ClassType narrowTo(TypeRef info) {
        // Only int literals (kind 1) going into a primitive target can need narrowing; every other
        // case returns this node unchanged.
        if (this.value.kind != 1) {
            return this;
        }
        Type resolvedType = info.getType();
        if (resolvedType.getTypeKind() != Kind.PRIMITIVE) {
            return this;
        }
        // For BYTE, SHORT or CHAR targets the constant is wrapped in a ValueExpr that carries the
        // target TypeRef while still holding the int constant; other primitives keep the plain int
        // node.
        if (resolvedType == ColumnRef.BYTE || resolvedType == ColumnRef.SHORT || resolvedType == ColumnRef.CHAR) {
            return new ValueExpr(Coverage.UNKNOWN, info, this);
        }
        return this;
    }

    @Override
    public void onResult(d_2 results) {
        Literal literal = this.value;
        // A kind 7 payload is cast to Type and passed to the result sink; other literals report
        // nothing.
        if (literal.kind == 7) {
            results.x((Type) literal.value);
        }
    }

    public static boolean isOne(ClassType node) {
        // Compares only with INT_ONE_NODE and LONG_ONE through Literal equality, whereas isUnit
        // accepts any numeric one.
        return node.equals(INT_ONE_NODE) || node.equals(LONG_ONE);
    }

    public static ClassType createForKind(ColumnRef target, TypeRef info, int value) {
        // Picks a constant by the target's ordinal. Ordinal 0 has constants only for 0 and 1, so a
        // value of 2 gives null. Ordinals 1 to 3 wrap an int literal in a ValueExpr typed by info.
        // Ordinals 4 to 7 build int, long, float and double literals. Any other ordinal gives
        // null, so callers must handle null.
        switch (target.ordinal()) {
            case 0:
                if (value == 0) {
                    return ZERO_INT;
                }
                if (value == 1) {
                    return ONE_INT;
                }
                return null;
            case 1:
            case 2:
            case 3:
                return new ValueExpr(Coverage.UNKNOWN, info, new ConstantNode(Literal.ofInt(value)));
            case 4:
                return new ConstantNode(Literal.ofInt(value));
            case 5:
                return new ConstantNode(Literal.ofLong(value));
            case 6:
                return new ConstantNode(Literal.ofFloat(value));
            case 7:
                return new ConstantNode(Literal.ofDouble(value));
            default:
                return null;
        }
    }

    @Override
    public Order getStyle() {
        return Order.CONSTANT;
    }

    @Override
    public CodeWriter writeBody(CodeWriter writer) {
        return writer.apply(this.value);
    }

    @Override
    public ConstantNode lookupInstance(Map<MemberType, ConstantNode> context) {
        // A constant already is its value, so the lookup map is ignored.
        return this;
    }

    @Override
    public boolean matches(Object other, EqualityChecker data) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof ConstantNode)) {
            return false;
        }
        ConstantNode rhs = (ConstantNode) other;
        // Only the literals are compared, through the checker; the declared TypeRef is not checked
        // separately.
        if (!data.equalObjects(this.value, rhs.value)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSubclassOf(FeatureFilter context) {
        return false;
    }

    @Override
    public ClassType substitute(Environment2 env, ConstraintMap map, TypeMembers members) {
        return this;
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof ConstantNode)) {
            return false;
        }
        ConstantNode rhs = (ConstantNode) that;
        // Equality rests on Literal.equals alone, the same thing matches compares.
        return this.value.equals(rhs.value);
    }

    @Override
    public ClassType withArguments(AccessVisitor caster, ConstraintMap table, TypeMembers members, AccessMode mode) {
        return this;
    }

    @Override
    public ClassType copy(CopyContext ctx) {
        // The only field declared here is the final literal, so every copy shares this instance,
        // which keeps the static constants reusable.
        return this;
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.UNKNOWN;
    }

    @Override
    public boolean isNullable() {
        return true;
    }
}
