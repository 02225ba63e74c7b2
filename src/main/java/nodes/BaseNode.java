/*
 * Abstract base for expression nodes: it stores a public index, which depth() returns, and kind()
 * is always 0.
 */
package nodes;

public abstract class BaseNode implements Expression {
    public int index;

    public BaseNode() {
        this.index = 0;
    }

    public BaseNode(int index) {
        this.index = index;
    }

    @Override
    public int kind() {
        return 0;
    }

    @Override
    public int depth() {
        return index;
    }
}
