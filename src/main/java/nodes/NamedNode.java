/*
 * Node that attaches a name to a child expression. It reads its type from the child on each call
 * to type(), returns the child from getChild and the name from getLabel, and dispatches to
 * visitUnary. toString places the child and then the name between decoded separators.
 */
package nodes;

import descriptor2.Type;

public class NamedNode extends BaseNode {
    private static short[] encoded = { 22375, 22360, 22340, 22339, 22392, 22343, 22354, 22341, 22358, 22339, 22360, 22341, 22386, 22351, 22343, 22341, 22354, 22340, 22340, 22366, 22360, 22361, 22348, 24064, 23453 };
    public String name;
    public Expression child;

    public NamedNode(int index, Expression child, String name) {
        super(index);
        this.name = name;
        this.child = child;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    @Override
    public int kind() {
        return 1;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public void accept(Visitor v) {
        v.visitUnary(this);
    }

    /**
     * Delegates on every call, so the result reflects later reassignment of the child field. A
     * null child throws here.
     */
    @Override
    public Type type() {
        return child.type();
    }

    @Override
    public Expression getChild() {
        return child;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 23, 22327));
        sb.append(child);
        sb.append(decode(23, 24, 24096));
        sb.append(name);
        sb.append(decode(24, 25, 23520));
        return sb.toString();
    }
}
