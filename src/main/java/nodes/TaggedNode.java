/*
 * Typed node that joins a left and a right expression with a string label and carries a
 * caller-chosen level. kind() returns that level instead of a fixed value, the right operand is
 * returned by getAlternate, and visitors receive the node through visitStatement. toString renders
 * left, label and right separated by single spaces inside decoded prefix and suffix text.
 */
package nodes;

import descriptor2.Type;

public class TaggedNode extends TypedNode {
    private static short[] encoded = { 21787, 21808, 21815, 21816, 21803, 21792, 21782, 21801, 21820, 21803, 21816, 21805, 21814, 21803, 21788, 21793, 21801, 21803, 21820, 21802, 21802, 21808, 21814, 21815,
                         21794, 30659 };
    /**
     * kind() returns this value; the constructor sets it from its level argument.
     */
    public int precedence;

    public Expression left;
    public String label;
    public Expression right;

    public TaggedNode(int index, Type type, Expression left, String label, Expression right, int level) {
        super(index, type);
        this.label = label;
        this.left = left;
        this.right = right;
        this.precedence = level;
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
        return precedence;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void accept(Visitor v) {
        v.visitStatement(this);
    }

    @Override
    public Expression getLeft() {
        return left;
    }

    /**
     * The right operand is reachable only here. getRight keeps the ExprNode default of
     * NullLiteral.INSTANCE.
     */
    @Override
    public Expression getAlternate() {
        return right;
    }

    @Override
    public boolean isTagged() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 25, 21849));
        // toString is called explicitly on both operands, so a null left or right throws
        // NullPointerException instead of appending the text "null".
        sb.append(left.toString());
        sb.append(' ');
        sb.append(label);
        sb.append(' ');
        sb.append(right.toString());
        sb.append(decode(25, 26, 30654));
        return sb.toString();
    }
}
