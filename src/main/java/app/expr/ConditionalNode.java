/*
 * Expression-tree node with three operands: an Expression first and two ClassType branches. When
 * built from operands alone, the node's type is derived from the two branch types. The tree passes
 * setEnclosing, onResult and withArguments visit the operands in the order first, second, third,
 * while substitute works third, second, first. writeBody prints the three operands separated by
 * two decoded symbols. Equality has two forms, matches through an EqualityChecker and plain
 * equals, and both require the exact class.
 */
package app.expr;

import app.access.AccessMode;

import app.access.AccessVisitor;

import app.access.TypeKey;

import analysis.ConstraintMap;

import analysis.Environment2;

import analysis.EqualityChecker;

import analysis.RefCollector;

import androidx.activity.result.d_2;

import app.config.Collation;

import app.config.LoadException;

import app.coverage.Coverable;

import app.coverage.Coverage;

import app.matching.DashStyleCollector;

import app.model.ClassType;

import app.model.TypeMembers;

import app.model7.CopyContext;

import app.output.CodeWriter;

import app.typemodel.Kind;

import app.visit.Rewritable;

import math.expr.ExpressionRewriter;

import text.codec.Order;

import app.typeref.TypeRef;

public class ConditionalNode extends Node implements Rewritable {
    private static short[] encoded = {
            8352, 8383, 8352, 2415, 2421, 2415, 8753, 8723, 8732, 8789, 8710, 8786, 8715, 8727,
            8710, 8786, 8705, 8711, 8706, 8706, 8733, 8704, 8710, 8786, 8704, 8727, 8706, 8734,
            8723, 8721, 8731, 8732, 8725, 8786, 8721, 8733, 8732, 8726, 8731, 8710, 8731, 8733,
            8732, 8705
    };
    /**
     * The constructors store these without null checks, but setEnclosing, onResult and substitute
     * dereference all three, so none may be null when those run.
     */
    public Expression first;
    public ClassType second;
    public ClassType third;

    /**
     * The type comes from combineTypes over the two branches. The five-argument constructor
     * instead takes a ready TypeRef.
     */
    public ConditionalNode(Coverage coverage, Expression first, ClassType second, ClassType third) {
        super(coverage, combineTypes(second, third));
        this.first = first;
        this.second = second;
        this.third = third;
    }

    // Result type of the two branches: merged directly unless a primitive kind is involved.
    private static TypeRef combineTypes(ClassType second, ClassType third) {
        TypeRef ref1 = second.getDeclaredKind();
        TypeRef ref2 = third.getDeclaredKind();
        Kind k1 = ref1.getType().getTypeKind();
        Kind k2 = Kind.PRIMITIVE;
        // The same-type primitive case also merges. A primitive branch and a branch of a different
        // type get a new ref from TypeRef.common instead, for example one primitive branch and one
        // reference branch.
        if (k1 != k2 && ref2.getType().getTypeKind() != k2) {
            ref1.merge(ref2);
        } else {
            if (ref1.getType().equals(ref2.getType())) {
                ref1.merge(ref2);
            } else {
                ref1 = TypeRef.common(ref1.getType(), ref2.getType());
            }
            // This close runs only on the primitive path. It applies to whichever ref1 was chosen,
            // including a fresh one from TypeRef.common.
            ref1.resolved.close();
        }
        return ref1;
    }

    /**
     * key must be a DashBoundsProbe or the cast throws ClassCastException. Both branches are
     * resolved against the probe of its outer tracker, the first operand is left alone, and null
     * is returned.
     */
    @Override
    public <T> T resolve(TypeKey<T> key) {
        DashStyleCollector.DashStateTracker.DashBoundsProbe view = (DashStyleCollector.DashStateTracker.DashBoundsProbe) key;
        this.second.resolve(view.outer.probe);
        this.third.resolve(view.outer.probe);
        return null;
    }

    /**
     * Each operand is mapped through ctx. The type is then recomputed by combineTypes from the
     * mapped branches rather than copied from this node.
     */
    @Override
    public ClassType copy(CopyContext ctx) {
        return new ConditionalNode(this.context, (Expression) ctx.mapElement(this.first), ctx.mapElement(this.second), ctx.mapElement(this.third));
    }


    public ConditionalNode(Coverage coverage, TypeRef context, Expression first, ClassType second, ClassType third) {
        super(coverage, context);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Coverage combines this node with the three operands, in order.
     */
    @Override
    public Coverage getCoverage() {
        Coverable[] parts = {this.first, this.second, this.third};
        return Coverage.factory.combine(this, parts);
    }

    // XOR-decodes encoded[i..i2) with the key i3.
    private static String string(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }

    @Override
    public void setEnclosing(RefCollector enclosing) {
        this.first.setEnclosing(enclosing);
        this.second.setEnclosing(enclosing);
        this.third.setEnclosing(enclosing);
    }

    @Override
    public Order getStyle() {
        return Order.CONDITIONAL;
    }

    /**
     * At most one branch is lowered. If the second is sign-flagged, the third goes through
     * lowerCast and the third's own flag is never checked. Otherwise the second is lowered only
     * when the third is flagged. If neither is flagged, nothing changes. Every path returns false.
     */
    @Override
    public boolean rewrite(ExpressionRewriter rule) {
        boolean secondFlagged = rule.isSignFlagged(this.second);
        if (secondFlagged) {
            this.third = rule.lowerCast(this.third);
        } else {
            boolean thirdFlagged = rule.isSignFlagged(this.third);
            if (thirdFlagged) {
                this.second = rule.lowerCast(this.second);
            }
        }
        return false;
    }

    /**
     * Each operand goes through wrapWith with the CONDITIONAL order and default collation. The
     * symbol decoded from entries 0 to 2 follows the first operand, and the one from entries 3 to
     * 5 follows the second.
     */
    @Override
    public CodeWriter writeBody(CodeWriter w) {
        this.first.wrapWith(w, Order.CONDITIONAL, Collation.DEFAULT);
        String firstOperator = string(0, 3, 8320);
        w.writeSymbol(firstOperator);
        this.second.wrapWith(w, Order.CONDITIONAL, Collation.DEFAULT);
        String secondOperator = string(3, 6, 2383);
        w.writeSymbol(secondOperator);
        this.third.wrapWith(w, Order.CONDITIONAL, Collation.DEFAULT);
        return w;
    }

    @Override
    public void process(AccessVisitor visitor, ConstraintMap cmap, TypeMembers members, AccessMode mode) {
    }

    /**
     * The exact-class check means subclasses never match. Operands are compared pairwise with
     * equalMatchers rather than equals.
     */
    @Override
    public final boolean matches(Object obj, EqualityChecker context) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != ConditionalNode.class) {
            return false;
        }
        ConditionalNode other = (ConditionalNode) obj;
        if (!context.equalMatchers(this.first, other.first)) {
            return false;
        }
        if (!context.equalMatchers(this.second, other.second)) {
            return false;
        }
        if (!context.equalMatchers(this.third, other.third)) {
            return false;
        }
        return true;
    }

    /**
     * Both branches are replaced by their substituted results before the first operand is checked.
     * The first must come back as the same instance, or a LoadException with a decoded message is
     * thrown, and by then the branches have already been replaced.
     */
    @Override
    public ClassType substitute(Environment2 env, ConstraintMap overrides, TypeMembers members) {
        this.third = this.third.substitute(env, overrides, members);
        this.second = this.second.substitute(env, overrides, members);
        if (this.first.substitute(env, overrides, members) != this.first) {
            throw new LoadException(string(6, 44, 8818));
        }
        return this;
    }

    /**
     * Null-safe pairwise equals on the three operands. The type held by Node takes no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class<?> cls = obj.getClass();
            if (ConditionalNode.class == cls) {
                ConditionalNode other = (ConditionalNode) obj;
                Expression condition = this.first;
                if (condition != null ? !condition.equals(other.first) : other.first != null) {
                    return false;
                }
                ClassType type = this.second;
                if (type != null ? !type.equals(other.second) : other.second != null) {
                    return false;
                }
                ClassType type2 = this.third;
                ClassType type3 = other.third;
                if (type2 != null ? !type2.equals(type3) : type3 != null) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The first operand goes through transformExpression and both branches through
     * rewriteExpression. The fields are overwritten in place and this node is returned.
     */
    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap overrides, TypeMembers members, AccessMode mode) {
        this.first = visitor.transformExpression(this.first, overrides, members, mode);
        this.second = visitor.rewriteExpression(this.second, overrides, members, mode);
        this.third = visitor.rewriteExpression(this.third, overrides, members, mode);
        return this;
    }

    @Override
    public void onResult(d_2 collector) {
        this.first.onResult(collector);
        this.second.onResult(collector);
        this.third.onResult(collector);
    }
}
