/*
 * A Counter that always closes with EndOp.LOCAL, passing bounds, tag, label and start straight to
 * Counter's protected constructor.
 */
package app.core;

import app.ast.EndOp;

/**
 * The end of a body that stands inside a call's parameters (an anonymous class or lambda body).
 */
public class BoundedCounter extends Counter {
    public BoundedCounter(int min, int initial, int max, int tag, String label, Stepper start) {
        super(min, initial, max, tag, label, start, EndOp.LOCAL);
    }
}
