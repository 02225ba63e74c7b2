/*
 * Typed three-operand node whose type is passed in by the caller. kind() is fixed at 15, visitors
 * receive it through visitTernary, and ExprNode.isGroup is true for it. getMiddle and getRight
 * return the middle and right operands; getLeft is not overridden, so it still returns
 * NullLiteral.INSTANCE.
 */
package nodes;

import descriptor2.Type;

public class TernaryNode extends TypedNode {
    private static short[] encoded = { 22417, 22432, 22455, 22443, 22436, 22455, 22460, 22410, 22453, 22432, 22455, 22436, 22449, 22442, 22455, 22400, 22461, 22453, 22455, 22432, 22454, 22454, 22444, 22442, 22443,
                         22462, 17694, 17665, 17694, 18759, 18781, 18759, 17817 };
    public Expression left;
    public Expression middle;
    public Expression right;

    public TernaryNode(int index, Type type, Expression left, Expression middle, Expression right) {
        super(index, type);
        this.left = left;
        this.middle = middle;
        this.right = right;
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
        return 15;
    }

    @Override
    public void accept(Visitor v) {
        v.visitTernary(this);
    }

    @Override
    public Expression getRight() {
        return right;
    }

    @Override
    public Expression getMiddle() {
        return middle;
    }

    @Override
    public String toString() {
        // Uses four slices of the table in order: a 26-character prefix, a 3-character separator
        // after left, another 3-character separator after middle, and a 1-character suffix after
        // right.
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 26, 22469));
        sb.append(left);
        sb.append(decode(26, 29, 17726));
        sb.append(middle);
        sb.append(decode(29, 32, 18791));
        sb.append(right);
        sb.append(decode(32, 33, 17892));
        return sb.toString();
    }
}
