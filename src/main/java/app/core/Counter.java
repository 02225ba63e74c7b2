/*
 * Tracks how many line breaks go before a closing token, within min and max, and writes them
 * followed by the chosen EndOp. The four public constructors differ only in the type of the role
 * parameter, which picks the EndOp through overload resolution. The role object itself is never
 * stored. Each Counter links itself to its Stepper, and increment and decrement raise that Stepper
 * to level 1 when this end reaches one line break, unless silent is set.
 */
package app.core;

import app.ast.EndOp;
import app.node2.AbstractNode;
import app.text.layout.OpcodeEmitter;
import c.Handler;
import callbacks.Callback;
import callbacks.Observer;

/**
 * The end of a block that a Stepper opened: the line breaks in front of the closing token, kept
 * in step with the start (a block that gets a first line break on one side gets it on the
 * other). The constructor picks the closing token: a block or body (plain and Callback), a block
 * that closes with no token (Observer), an array initializer (Handler).
 */
public class Counter extends AbstractNode implements Visitor {
    public final Stepper start;
    public final EndOp closing;

    public Counter(int min, int initial, int max, int tag, String label, Stepper start) {
        this(min, initial, max, tag, label, start, EndOp.LOCAL);
    }

    public Counter(int min, int initial, int max, int tag, String label, Stepper start, Callback role) {
        this(min, initial, max, tag, label, start, EndOp.LOCAL);
    }

    public Counter(int min, int initial, int max, int tag, String label, Stepper start, Observer role) {
        this(min, initial, max, tag, label, start, EndOp.EMPTY);
    }

    public Counter(int min, int initial, int max, int tag, String label, Stepper start, Handler role) {
        this(min, initial, max, tag, label, start, EndOp.LOCAL_ALIAS);
    }

    protected Counter(int min, int initial, int max, int tag, String label, Stepper start, EndOp closing) {
        super(min, initial, max, tag, label);
        this.start = start;
        this.closing = closing;
        // Points the start's target back at this end; if a second Counter is built on the same
        // Stepper, it replaces the first as the target.
        start.target = this;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public boolean increment(boolean silent) {
        if (this.value >= this.max) {
            return false;
        }
        this.value++;
        // Going from 0 to 1 break while the start still has 0 breaks sets the start to level 1. If
        // the start already has a break, it is left alone.
        if (!silent && this.value == 1 && this.start.value == 0) {
            this.start.setLevel(1);
        }
        return true;
    }

    @Override
    public boolean decrement(boolean silent) {
        if (this.value <= this.min) {
            return false;
        }
        this.value--;
        // Unlike increment, this resets the start whenever the count lands on 1, whatever the
        // start's own value is.
        if (!silent && this.value == 1) {
            this.start.setLevel(1);
        }
        return true;
    }

    @Override
    public void visit(Emittable writer) {
        OpcodeEmitter emitter = (OpcodeEmitter) writer;
        emitter.newLines(this.value);
        emitter.output.add(this.closing);
    }
}
