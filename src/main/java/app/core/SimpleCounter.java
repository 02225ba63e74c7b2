/*
 * Passes EndOp.LOCAL as its closing token, so visit writes that token after the breaks, as a plain
 * Counter does.
 */
package app.core;

import app.ast.EndOp;

/**
 * The end of a single-statement block: line breaks only, no closing token.
 */
public class SimpleCounter extends Counter {
    public SimpleCounter(int min, int initial, int max, int tag, String label, Stepper start) {
        super(min, initial, max, tag, label, start, EndOp.LOCAL);
    }
}
