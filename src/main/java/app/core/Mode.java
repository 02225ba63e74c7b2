package app.core;

import app.node2.ValueNode;

import java.util.Objects;

/**
 * Fixed-value node; visiting only demands a non-null emittable and adds no output.
 */
public class Mode extends ValueNode implements Visitor {
    // Static constants: Mode.ONE=1, Mode.TWO=2, Mode.THREE=3
    public static final Mode ONE = new Mode(1);
    public static final Mode TWO = new Mode(2);
    public static final Mode THREE = new Mode(3);

    public Mode(int value) { super(value); }
    @Override public void visit(Emittable p) { Objects.requireNonNull(p); }
}
