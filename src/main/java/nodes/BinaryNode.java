/*
 * Two-operand expression node whose type comes from the left operand's type with one array
 * dimension removed. Visitors receive it through visitBlock. getChild and getSecond return left
 * and right, and toString places both operands between strings decoded from the table.
 */
package nodes;

import descriptor2.Type;

public class BinaryNode extends TypedNode {
    private static short[] encoded = { 30412, 30463, 30463, 30444, 30452, 30408, 30453, 30461, 30463, 30440, 30462, 30462, 30436, 30434, 30435, 30454, 30003, 30640, 30608 };
    public Expression left;
    public Expression right;

    public BinaryNode(int index, Expression left, Expression right) {
        // left.type() is read before any field is assigned, so a null left throws here. The type
        // is fixed at construction and does not follow later changes to left unless setType is
        // called.
        super(index, reduceDimensions(left.type()));
        this.left = left;
        this.right = right;
    }

    /**
     * Removes one dimension but never goes below zero: 2 becomes 1, 0 stays 0, and a negative
     * count is clamped to 0.
     */
    private static Type reduceDimensions(Type type) {
        int dimensions = type.getDimensions();
        if (dimensions > 0)
            dimensions--;
        else
            dimensions = 0;
        return type.withDimensions(dimensions);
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
    public void accept(Visitor v) {
        v.visitBlock(this);
    }

    @Override
    public Expression getChild() {
        return left;
    }

    @Override
    public Expression getSecond() {
        return right;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 16, 30349));
        sb.append(left);
        sb.append(decode(16, 17, 30056));
        sb.append(right);
        sb.append(decode(17, 19, 30701));
        return sb.toString();
    }
}
