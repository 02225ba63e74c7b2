package app.core;

import app.ast.EndOp;

/**
 * The end of a block inside an expression (an array initializer; a lambda's statements among a
 * call's arguments): line breaks, then the closing token. A spacer follows it.
 */
public class SimpleCounter extends Counter {
    public SimpleCounter(int min, int initial, int max, int tag, String label, Stepper start) {
        super(min, initial, max, tag, label, start, EndOp.LOCAL);
    }
}
