package app.core;

import app.text.layout.OpcodeEmitter;

public class BottomLink extends Linked {
    public BottomLink(int initialEnd, int max, int min, int value, String tag) {
        super(initialEnd, max, min, value, tag);
    }

    /**
     * Skips the minimum-based output and hands this node to emit with the trailing token set.
     */
    @Override public void visit(Emittable p) {
	OpcodeEmitter stack = ((OpcodeEmitter)p);
	stack.emit(this, OpcodeEmitter.trailingTokens);
    }
}
