package app.node2;

/**
 * A node that can be visited by a {@link NodeVisitor}.
 */
public interface Node {
    /**
     * Accept a visitor.
     */
    void accept(NodeVisitor v);
}
