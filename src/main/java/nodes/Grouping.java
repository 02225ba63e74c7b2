/*
 * Grouping is a typed node that wraps another ExprNode, which getParent returns. It reports kind 0
 * and dispatches to visitGrouping. Its toString shows only the node's type between two decoded
 * slices and leaves out the inner node.
 */
package nodes;

import descriptor2.Type;

public class Grouping extends TypedNode
{
    private static short[] encoded = {30703, 30660, 30678, 30688, 30675, 30675, 30656, 30680, 30682, 20880};
    public ExprNode inner;

    public Grouping(final int index, final Type type, final ExprNode inner) {
        super(index, type);
        this.inner = inner;
    }

    // Recovers a string by XOR-ing a slice of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        char ch;
        for (int i = 0; i < end - start; i++) {
            ch = (char) (encoded[start + i] ^ key);
            result[i] = ch;
        }
        return new String(result);
    }

    @Override
    public int kind() {
        return 0;
    }

    @Override
    public void accept(final Visitor visitor) {
        visitor.visitGrouping(this);
    }

    @Override
    public ExprNode getParent() {
        return this.inner;
    }

    @Override
    public String toString() {
        // Slices 0-9 and 9-10 together use the whole ten-entry table.
        return androidx.activity.result.a_2.a(decode(0, 9, 30625)).append(this.type).append(decode(9, 10, 20973))
                .toString();
    }
}
