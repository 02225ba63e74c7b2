/*
 * Counts the nodes of a walk while tracking how deeply ValueNode/RootNode pairs are nested. A
 * ValueNode is counted first and then raises version. A RootNode lowers version, never below zero,
 * and is counted after that. The result is that output is the last node counted while version was
 * zero. There is no reset, so a new walk needs a new instance or cleared fields.
 */
package app.writer;

import app.node2.AbstractNode;
import app.node2.BaseNode;
import app.node2.NodeVisitor;
import app.node2.RootNode;
import app.node2.SimpleNode;
import app.node2.TerminalNode;
import app.node2.ValueNode;

/**
 * First walk of a layout round over all movable nodes: version is the depth of open movable
 * blocks, position counts the nodes, and output is the last node met outside every block (the
 * spacer that blocks moved around it grow or shrink).
 */
public class StreamWriter implements NodeVisitor {
    public int version;
    public BaseNode output;
    public int position;

    public void step(BaseNode node) {
        position++;
        if (version == 0) {
            output = node;
        }
    }

    @Override
    public void visitValue(ValueNode node) {
        step(node);
        version++;
    }

    @Override
    public void visitLoop(RootNode node) {
        // Lowering before step lets the closing RootNode count at the outer level, so it can
        // become output. A RootNode with no open block leaves version at 0.
        if (version > 0) {
            version--;
        }
        step(node);
    }

    @Override
    public void visitSimple(SimpleNode node) {
        step(node);
    }

    @Override
    public void visitAbstract(AbstractNode node) {
        step(node);
    }

    @Override
    public void visitTerminal(TerminalNode node) {
        step(node);
    }

    @Override
    public void visitBase(BaseNode node) {
        step(node);
    }
}
