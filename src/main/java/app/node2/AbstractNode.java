/*
 * Abstract SimpleNode subtype whose accept goes to visitAbstract instead of visitSimple;
 * constructor arguments pass straight through.
 */
package app.node2;

public abstract class AbstractNode extends SimpleNode {

    public AbstractNode(int min, int max, int initial, int value, String label) {
        super(min, max, initial, value, label);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitAbstract(this);
    }
}
