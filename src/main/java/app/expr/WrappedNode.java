/*
 * Node that wraps a single ClassType, takes its type from the inner node's declared kind, and
 * prints a prefix and the inner type before the inner node. withArguments returns a new wrapper
 * only when the inner node changes, whereas substitute replaces inner in place. Equality and
 * matching delegate to the inner node and accept subclasses through instanceof.
 */
package app.expr;

import app.access.AccessMode;

import app.access.AccessVisitor;

import analysis.ConstraintMap;

import analysis.EqualityChecker;

import analysis.Environment2;

import analysis.RefCollector;

import app.coverage.Coverable;

import app.coverage.Coverage;

import app.model.ClassType;

import app.model.TypeMembers;

import app.model7.CopyContext;

import app.output.CodeWriter;

import text.codec.Order;

public class WrappedNode extends Node {
    private static short[] encoded = {
            4004, 4011, 4014, 4004, 4064, 4093, 4074, 4069, 4073, 4077, 4071, 4004, 4071, 4075,
            4074, 4087, 4080, 4069, 4074, 4080, 4004, 4014, 4011, 4004, 8517, 5916
    };
    public ClassType inner;

    /**
     * An identical result from the inner node keeps this wrapper. A different one gets a new
     * wrapper whose type is recomputed from the visited node.
     */
    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap overrides, TypeMembers members, AccessMode mode) {
        ClassType visited = this.inner.withArguments(visitor, overrides, members, mode);
        if (visited == this.inner) {
            return this;
        }
        return new WrappedNode(this.context, visited);
    }

    @Override
    public ClassType copy(CopyContext ctx) {
        return new WrappedNode(this.context, this.inner.copy(ctx));
    }

    @Override
    public Coverage getCoverage() {
        Coverable[] parts = {this.inner};
        return Coverage.factory.combine(this, parts);
    }

    /**
     * e must be non-null. Its declared kind becomes this node's type here and is not updated when
     * substitute later replaces inner.
     */
    public WrappedNode(Coverage coverage, ClassType e) {
        super(coverage, e.getDeclaredKind());
        this.inner = e;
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
        this.inner.setEnclosing(enclosing);
    }

    @Override
    public Order getStyle() {
        return Order.UNARY;
    }

    /**
     * Writes the decoded 24-char prefix, a one-char opener, the inner node's type, a one-char
     * closer, and finally the inner node itself.
     */
    @Override
    public CodeWriter writeBody(CodeWriter w) {
        String prefix = string(0, 24, 3972);
        String before = string(24, 25, 8557);
        String after = string(25, 26, 5941);
        w.write(prefix).write(before).writeNode(this.inner.getDeclaredKind().getType()).write(after).apply(this.inner);
        return w;
    }

    /**
     * Accepts any WrappedNode subclass and compares only the inner nodes, through the inner node's
     * own matches.
     */
    @Override
    public boolean matches(Object obj, EqualityChecker settings) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WrappedNode)) {
            return false;
        }
        WrappedNode wrappedNode = (WrappedNode) obj;
        ClassType type = this.inner;
        return type.matches(wrappedNode.inner, settings);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WrappedNode)) {
            return false;
        }
        WrappedNode other = (WrappedNode) obj;
        return this.inner.equals(other.inner);
    }

    /**
     * Mutates this node. The type taken at construction stays as it was.
     */
    @Override
    public ClassType substitute(Environment2 env, ConstraintMap overrides, TypeMembers members) {
        this.inner = this.inner.substitute(env, overrides, members);
        return this;
    }
}
