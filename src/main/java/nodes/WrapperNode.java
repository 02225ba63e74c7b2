/*
 * Node that carries only a Type, returned unchanged by type(). Visitors receive it through
 * visitWrapperNode, ExprNode.isWrapper is true for it, and toString shows the type between decoded
 * strings.
 */
package nodes;

import descriptor2.Type;

public class WrapperNode extends BaseNode {
    private static short[] encoded = { 22122, 22102, 22103, 22093, 22139, 22086, 22094, 22092, 22107, 22093, 22093, 22103, 22097, 22096, 22085, 30230 };
    /**
     * This is the node's only type state; type() returns it and toString prints it.
     */
    public Type inner;

    public WrapperNode(int index, Type inner) {
        super(index);
        this.inner = inner;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    @Override
    public void accept(Visitor v) {
        v.visitWrapperNode(this);
    }

    @Override
    public Type type() {
        return inner;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 15, 22078));
        sb.append(inner);
        sb.append(decode(15, 16, 30315));
        return sb.toString();
    }
}
