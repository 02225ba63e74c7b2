package app.core;

import app.ast.Count;
import app.ast.FlagOp;
import app.ast.Instr;
import app.node2.BaseNode;
import app.node2.SimpleNode;
import app.text.layout.OpcodeEmitter;
import app.util7.ItemList;

// Node whose output depends on the smallest value within its group of linked nodes
public class Linked extends SimpleNode implements Visitor {
    public Tracker tracker;

    public Linked(int initialEnd, int max, int min, int value, String tag, Tracker tracker) {
        super(initialEnd, max, min, value, tag);
        this.tracker = tracker;
        // Joins an existing group. The other constructor starts a group holding only this node.
        tracker.members.add(this);
    }

    public Linked(int initialEnd, int max, int min, int value, String tag) {
        super(initialEnd, max, min, value, tag);
        this.tracker = new Tracker(this);
    }

    // Tracks the smallest value among the nodes of a group; computed once and cached
    public static class Tracker {
        public ItemList<BaseNode> members;
        /**
         * Integer.MAX_VALUE means not yet computed.
         */
        public int cachedMin;

        public Tracker(BaseNode seed) {
            this.members = new ItemList<>();
            this.cachedMin = Integer.MAX_VALUE;
            members.add(seed);
        }

        public int minValue() {
            // Once set, the cache is never refreshed, so later members or value changes are not
            // seen. If every member holds Integer.MAX_VALUE, the scan repeats on each call.
            if (cachedMin == Integer.MAX_VALUE) {
                for (BaseNode n : members) {
                    if (cachedMin > n.getValue()) cachedMin = n.getValue();
                }
            }
            return cachedMin;
        }
    }

    /**
     * Output depends on value and the group minimum. Value 0 ignores the minimum. For example,
     * value 3 gives Count(3), ALPHA, SPACE when min is 0; SPACE, ALPHA, Count(3) when min is 1; and
     * ONE, ALPHA, Count(2) otherwise.
     */
    @Override
    public void visit(Emittable p) {
        emitOpening((OpcodeEmitter)p);
    }

    /** The block opening itself; TopLink and BottomLink put their keywords in front of it. */
    public final void emitOpening(OpcodeEmitter stack) {
        java.util.Objects.requireNonNull(stack);
        // The first visit fixes the cached minimum for the whole group.
        int min = tracker.minValue();
        switch (value) {
            case 0:
                stack.output.add(Instr.SPACE);
                stack.output.add(FlagOp.ALPHA);
                stack.output.add(Instr.SPACE);
                break;
            case 1:
                if (min != 0) {
                    stack.output.add(Instr.SPACE);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(Count.ONE);
                } else {
                    stack.output.add(Count.ONE);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(Instr.SPACE);
                }
                break;
            case 2:
                if (min == 0) {
                    stack.output.add(Count.TWO);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(Instr.SPACE);
                } else if (min == 1) {
                    stack.output.add(Instr.SPACE);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(Count.TWO);
                } else {
                    stack.output.add(Count.ONE);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(Count.ONE);
                }
                break;
            default:
                if (min == 0) {
                    stack.output.add(new Count(value));
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(Instr.SPACE);
                } else if (min == 1) {
                    stack.output.add(Instr.SPACE);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(new Count(value));
                } else {
                    stack.output.add(Count.ONE);
                    stack.output.add(FlagOp.ALPHA);
                    stack.output.add(new Count(value - 1));
                }
                break;
        }
    }
}
