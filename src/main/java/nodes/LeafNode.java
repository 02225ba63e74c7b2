/*
 * Expression leaf typed by a ClassType owner: type() and getKind() both return that owner, depth()
 * returns the stored index, and isLeaf() is true. Visitors receive it through visitCast, and
 * toString places the owner between decoded strings. It implements Expression directly, so it
 * keeps its own index field instead of inheriting BaseNode's.
 */
package nodes;

import descriptor2.ClassType;
import descriptor2.Type;

public class LeafNode implements Expression {
    private static short[] encoded = { 19679, 19698, 19706, 19701, 19699, 19684, 19652, 19689, 19680, 19701, 19650, 19701, 19702, 19701, 19682, 19701, 19710, 19699, 19701, 19669, 19688, 19680, 19682, 19701, 19683,
                         19683, 19705, 19711, 19710, 19691, 17851 };
    public int index;
    public ClassType owner;
    public boolean visible;

    /**
     * visible defaults to true both here and in the owner-only constructor; only the
     * three-argument constructor sets it from a parameter.
     */
    public LeafNode(int index, ClassType owner) {
        this.index = index;
        this.owner = owner;
        this.visible = true;
    }

    public LeafNode(int index, ClassType owner, boolean visible) {
        this.index = index;
        this.owner = owner;
        this.visible = visible;
    }

    /**
     * index is left at Java's default of 0, so depth() returns 0.
     */
    public LeafNode(ClassType owner) {
        this.owner = owner;
        this.visible = true;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public int kind() {
        return 0;
    }

    @Override
    public void accept(Visitor v) {
        v.visitCast(this);
    }

    @Override
    public Type type() {
        return owner;
    }

    @Override
    public int depth() {
        return index;
    }

    /**
     * Overrides ExprNode's default of ClassType.commonTypeL so that getKind returns the same owner
     * that type() does.
     */
    @Override
    public ClassType getKind() {
        return owner;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 30, 19600));
        sb.append(owner);
        sb.append(decode(30, 31, 17862));
        return sb.toString();
    }
}
