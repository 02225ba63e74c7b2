package app.core;

import app.text.layout.OpcodeEmitter;

public class TopLink extends Linked {
    public TopLink(int initialEnd, int max, int min, int value, String tag) {
        super(initialEnd, max, min, value, tag);
    }

    /**
     * Skips the minimum-based output and hands this node to emit with the leading token set.
     */
    @Override public void visit(Emittable p) {
	OpcodeEmitter stack = ((OpcodeEmitter)p);
	stack.emit(this, OpcodeEmitter.leadingTokens);
    }
}
