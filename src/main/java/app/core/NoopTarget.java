/*
 * A shared, empty fragment: INSTANCE is the only instance created here, and visit writes no token.
 */
package app.core;

import app.node2.RootNode;

/**
 * The end of a movable block (a type, field or method that the layout may move): a mark for the
 * layout that writes no token.
 */
public class NoopTarget extends RootNode implements Visitor {
    public static final NoopTarget INSTANCE = new NoopTarget();

    @Override
    public void visit(Emittable writer) {
    }
}
