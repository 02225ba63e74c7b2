/*
 * Counts the nodes of a walk and records the position at which each top-level block closes. Every
 * visit calls step, which raises position by one. ValueNode and RootNode visits also open or close
 * a level. A close that returns depth to zero appends the position to values, and a close below
 * zero clears active. reset must run before each walk, because the fields keep their values from
 * the walk before.
 */
package app.writer;

import app.node2.AbstractNode;
import app.node2.BaseNode;
import app.node2.NodeVisitor;
import app.node2.RootNode;
import app.node2.SimpleNode;
import app.node2.TerminalNode;
import app.node2.ValueNode;

import java.util.Arrays;

/**
 * Walks the nodes of a section from one end and records, in values, the positions (counted from
 * where the walk started) at which a whole movable block has been passed; length is how many were
 * recorded. The walk stays active until it leaves the outermost level.
 */
public class RecordingVisitor implements NodeVisitor {
    public boolean active;
    public int length;
    /**
     * Starts with room for ten entries and doubles in record when full, so the count is never
     * capped. Entries at or past length are left over from earlier walks and mean nothing.
     */
    public int[] values = new int[10];
    public int position;
    public int depth;

    /**
     * Setting position to -1 makes the first visited node position 0, so the recorded positions
     * are counted from the walk's first node.
     */
    public void reset() {
        active = true;
        length = 0;
        position = -1;
        depth = 0;
    }

    /** Whether this node opens a block in the walk's direction. */
    public boolean opens(BaseNode node) {
        return node instanceof ValueNode;
    }

    public void record() {
        // Grows the array only when it is full, for example the eleventh record copies ten slots
        // into twenty.
        if (length == values.length) {
            values = Arrays.copyOf(values, length * 2);
        }
        values[length++] = position;
    }

    /**
     * A start raises depth and an end lowers it. When depth falls back to 0 the current position
     * is recorded: a block opened at 0 and closed at 3 records 3. A fall below 0 clears active,
     * but later steps still count positions and change depth.
     */
    public void step(BaseNode node, boolean start, boolean end) {
        position++;
        if (start) {
            depth++;
        } else if (end) {
            depth--;
            if (depth == 0) {
                record();
            } else if (depth < 0) {
                active = false;
            }
        }
    }

    @Override
    public void visitValue(ValueNode node) {
        // opens is true for every ValueNode, so this visit always opens a level and never closes
        // one.
        step(node, opens(node), !opens(node));
    }

    @Override
    public void visitLoop(RootNode node) {
        // Whether a RootNode opens or closes is decided by the same instanceof test in opens; any
        // RootNode that is not a ValueNode closes a level.
        step(node, opens(node), !opens(node));
    }

    @Override
    public void visitSimple(SimpleNode node) {
        // Nodes of every other kind only advance position and leave depth unchanged.
        step(node, false, false);
    }

    @Override
    public void visitAbstract(AbstractNode node) {
        step(node, false, false);
    }

    @Override
    public void visitTerminal(TerminalNode node) {
        step(node, false, false);
    }

    @Override
    public void visitBase(BaseNode node) {
        step(node, false, false);
    }
}
