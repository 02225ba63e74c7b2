/*
 * One callback per node class, chosen by that class's accept override; RootNode's accept calls
 * visitLoop.
 */
package app.node2;

/**
 * Visitor over the node types.
 */
public interface NodeVisitor {
    void visitSimple(SimpleNode node);

    void visitAbstract(AbstractNode node);

    void visitTerminal(TerminalNode node);

    void visitValue(ValueNode node);

    void visitLoop(RootNode node);

    void visitBase(BaseNode node);
}
