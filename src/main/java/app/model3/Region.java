/*
 * A plain holder for a loop: header, body set and exit block. toString prints the body only as a
 * count of blocks.
 */
package app.model3;

import java.util.Set;

/**
 * A loop of the control flow graph: its header block, the blocks of its body and the block it
 * exits to.
 */
public class Region {
    public Node header;
    public Set<Node> body;
    public Node exit;

    /**
     * body is stored as given, not copied, so later changes to the caller's set show here.
     */
    public Region(Node header, Set<Node> body, Node exit) {
        this.header = header;
        this.body = body;
        this.exit = exit;
    }

    @Override
    public String toString() {
        return "Region{header=" + this.header + ", exit=" + this.exit + ", body=" + this.body.size() + " blocks}";
    }
}
