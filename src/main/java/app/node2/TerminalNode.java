/*
 * Concrete BaseNode whose accept calls visitTerminal; constructor arguments reach BaseNode in
 * position, unchanged.
 */
package app.node2;

public class TerminalNode extends BaseNode {

    public TerminalNode(int min, int max, int initial, int value, String label) {
        super(min, max, initial, value, label);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitTerminal(this);
    }
}
