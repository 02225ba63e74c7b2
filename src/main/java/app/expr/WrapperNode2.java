/*
 * Wraps a single inner ClassType so it can act as an Expression, passing output, coverage, style,
 * instance lookup and traversal on to that inner node. Its own type is fixed to ColumnRef.WRAPPED
 * with unknown coverage. normalize, simplify and toCanonical return it unchanged. A shared EMPTY
 * instance wraps ConstantNode.ONE_INT.
 */
package app.expr;

import analysis.Checks;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.model7.CopyContext;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.typemodel.ColumnRef;
import app.typeref.TypeRef;
import text.codec.Order;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WrapperNode2 extends Node implements Expression {

    public ClassType inner;
    /**
     * Built once in the static initializer. substitute and withArguments reassign inner in place,
     * so calling them on EMPTY changes the one shared instance.
     */
    public static final Expression EMPTY;
    static {
        EMPTY = new WrapperNode2(ConstantNode.ONE_INT);
    }
    static {
        new WrapperNode2(ConstantNode.ZERO_INT);
    }

    public WrapperNode2(ClassType column) {
        super(Coverage.UNKNOWN, new TypeRef(ColumnRef.WRAPPED, 10));
        this.inner = column;
    }

    @Override
    public Set<MemberType> getReferencedMembers() {
        Set<MemberType> res = new HashSet<>();
        // Only a RefNode inner adds its ref; any other inner gives an empty set. Each call returns
        // a new set.
        if (this.inner instanceof RefNode) {
            res.add(((RefNode) this.inner).ref);
        }
        return res;
    }

    @Override
    public void setEnclosing(RefCollector refs) {
        this.inner.setEnclosing(refs);
    }

    @Override
    public void onResult(d_2 out) {
        this.inner.onResult(out);
    }

    @Override
    public Order getStyle() {
        return this.inner.getStyle();
    }

    @Override
    public int getWidth(Order order) {
        // Width is 1 for every order, whatever the inner node is.
        return 1;
    }

    @Override
    public Coverage getCoverage() {
        return this.inner.getCoverage();
    }

    @Override
    public ClassType copy(CopyContext copy) {
        return new WrapperNode2(copy.mapElement(this.inner));
    }

    @Override
    public CodeWriter writeBody(CodeWriter output) {
        return this.inner.apply(output);
    }

    @Override
    public Expression withListWrap(boolean add) {
        // true gives a new ListWrapExpr on each call; false returns this node.
        return (add) ? this.toListWrap() : this;
    }

    @Override
    public Expression toCanonical() {
        return this;
    }

    @Override
    public Expression toListWrap() {
        return new ListWrapExpr(Coverage.UNKNOWN, this);
    }

    @Override
    public ConstantNode lookupInstance(Map<MemberType, ConstantNode> map) {
        return this.inner.lookupInstance(map);
    }

    @Override
    public Expression normalize() {
        return this;
    }

    @Override
    public Expression simplify() {
        return this;
    }

    @Override
    public final boolean matches(Object o_, EqualityChecker checker) {
        if (o_ == null) {
            return false;
        }
        if (o_ == this) {
            return true;
        }
        Class<?> class_ = o_.getClass();
        if (WrapperNode2.class != class_) {
            return false;
        }
        WrapperNode2 other_ = (WrapperNode2) o_;
        if (checker.equalMatchers(this.inner, other_.inner) == false) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType substitute(Environment2 args, ConstraintMap argsx, TypeMembers members) {
        this.inner = this.inner.substitute(args, argsx, members);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so no separate null check is needed.
        if (!(other instanceof WrapperNode2)) {
            return false;
        }
        WrapperNode2 other_ = (WrapperNode2) other;
        // Equality depends only on the inner nodes, since the type and coverage are the same for
        // every wrapper.
        return this.inner.equals(other_.inner);
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap argsx, TypeMembers members, AccessMode mode) {
        this.inner = visitor.rewriteExpression(this.inner, argsx, members, mode);
        return this;
    }

}
