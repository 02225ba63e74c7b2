/*
 * Abstract BaseNode subtype that sends accept to visitSimple; AbstractNode extends it and
 * overrides that routing.
 */
package app.node2;

public abstract class SimpleNode extends BaseNode {

    public SimpleNode(int min, int max, int initial, int value, String label) {
        super(min, max, initial, value, label);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitSimple(this);
    }
}
