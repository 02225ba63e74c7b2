/*
 * Tests whether a node is a childless SyntaxNode of one kind and, on a match, hands its value back
 * through TaggedNode.payload.
 */
package app.node;

import app.location.TaggedNode;

/** Small structural tests on bytecode syntax-tree nodes. */
public final class NodeMatcher {

    private NodeMatcher() {
    }

    /**
     * Whether node is an operation of the given kind with no arguments (a plain load or store of
     * its operand); on a match the operand (the node's value) goes into out.payload.
     */
    public static boolean matchPattern(Node node, Kind kind, TaggedNode out) {
        if (!(node instanceof SyntaxNode)) {
            return false;
        }
        SyntaxNode syntax = (SyntaxNode) node;
        if (syntax.kind != kind || !syntax.children.isEmpty()) {
            return false;
        }
        // out may be null when only the yes or no answer is wanted; payload is left untouched on a
        // failed match.
        if (out != null) {
            out.payload = syntax.value;
        }
        return true;
    }
}
