package app.writer;

import app.node2.AbstractNode;
import app.node2.BaseNode;
import app.node2.NodeVisitor;
import app.node2.RootNode;
import app.node2.SimpleNode;
import app.node2.TerminalNode;
import app.node2.ValueNode;

/**
 * Counts the nodes it visits and keeps the depth of open movable blocks in state: a block start
 * (ValueNode) opens one, a block end (RootNode) closes one. reset starts inside one open block, so
 * state 0 means the node that closes it was reached.
 */
public class CountingVisitor implements NodeVisitor {
    public int count;
    public int state;

    public void reset() {
        count = 0;
        state = 1;
    }

    /** The direction of the walk: +1 when a start opens a block, -1 when reading backwards. */
    public int direction() {
        return 1;
    }

    @Override
    public void visitValue(ValueNode node) {
        count++;
        state += direction();
    }

    @Override
    public void visitLoop(RootNode node) {
        count++;
        state -= direction();
    }

    @Override
    public void visitSimple(SimpleNode node) {
        count++;
    }

    @Override
    public void visitAbstract(AbstractNode node) {
        count++;
    }

    @Override
    public void visitTerminal(TerminalNode node) {
        count++;
    }

    @Override
    public void visitBase(BaseNode node) {
        count++;
    }
}
