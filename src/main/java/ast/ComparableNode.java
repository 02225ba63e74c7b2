/*
 * Defines a selector node with a left and a right compound selector, a list of reference terms and
 * a list of scoped extras, each kept as typed children under the static token keys. Structural
 * matching against another node compares left, then children, then right, and stops at the first
 * mismatch. Each key's name is built at class load by decode from slices of the static table.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class ComparableNode extends Node {
    /**
     * This table must stay declared above the key fields: static initializers run in textual
     * order, and each key calls decode on it. The six slices [0,3), [3,11), [11,22), [22,29),
     * [29,41) and [41,52) are adjacent and together cover all 52 entries.
     */
    private static short[] encoded = {11296, 11302, 11309, 347, 381, 374, 333, 355, 352, 364, 356, 1849, 1819, 1806, 1817,
            1810, 1849, 1814, 1819, 1807, 1801, 1823, 3460, 3467, 3468, 3459, 3470, 3470, 3483, 1082, 1045, 1042, 1053,
            1040, 1040, 1029, 1086, 1040, 1043, 1055, 1047, 3030, 3056, 3067, 3024, 3047, 3057, 3053, 3063, 3056, 3041,
            3047};
    public static final Token rootKey =
            new Token(decode(0, 3, 11348), 1);
    public static final TokenType<CompoundSelector> leftKey =
            new TokenType<>(decode(3, 11, 271), CompoundSelector.class, CompoundSelector.EMPTY);
    public static final TokenType<RefTerm> childrenKey =
            new TokenType<>(decode(11, 22, 1914), RefTerm.class, null);
    public static final Token flagKey =
            new Token(decode(22, 29, 3554), 1);
    public static final TokenType<CompoundSelector> rightKey =
            new TokenType<>(decode(29, 41, 1148), CompoundSelector.class, CompoundSelector.EMPTY);
    public static final TokenType<ScopedNode> extraKey =
            new TokenType<>(decode(41, 52, 2946), ScopedNode.class, null);
    
    public ComparableNode(){
        // The no-argument form fixes the node id at -34.
        super(-34);
    }

    public ComparableNode(int id) {
        super(id);
    }

    // Decodes a string from the encoded table.
    private static String decode(int start, int end, int key) {
        // The result has one char per table entry in [start, end), each entry XORed with key and
        // narrowed to char; decode(0, 3, k) yields a 3-char string.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    public final CompoundSelector getRight() {
        return firstChildOfType(rightKey);
    }

    public final CompoundSelector getLeft() {
        return firstChildOfType(leftKey);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext root) {
        // Any evaluator of another class fails at once, before any child is read.
        if (!(evaluator instanceof ComparableNode)) {
            return false;
        }
        ComparableNode other = (ComparableNode) evaluator;
        // A Group.Empty instance never matches, even though it passes the class check above.
        if ((Object) other instanceof Group.Empty) {
            return false;
        }

        // The `&&` chain compares left, then children by shape, then right, and skips the later
        // comparisons after the first false.
        return getLeft().matches2(other.getLeft(), root) &&
                getChildren().sameShape(other.getChildren(), root) &&
                getRight().matches2(other.getRight(), root);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor, T param) {
        return selectorVisitor.visitComparable(this, param);
    }

    public final TypedChildren<RefTerm> getChildren() {
        // Each call returns a new wrapper bound to this node and childrenKey.
        return new TypedChildren<>(this, childrenKey);
    }

    public final TypedChildren<ScopedNode> getExtras() {
        return new TypedChildren<>(this, ComparableNode.extraKey);
    }
}
