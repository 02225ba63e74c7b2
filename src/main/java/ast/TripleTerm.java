/*
 * Holds a condition and two further nodes under its own keys: the condition under LEFT_KEY, which
 * is Terms.ALT_KEY, and the others under MIDDLE_KEY and RIGHT_KEY. Matching requires a
 * non-top-level counterpart, then compares first, second and third in that order, stopping at the
 * first mismatch.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class TripleTerm extends Node {
    private static short[] DATA = {6469, 6474, 11487, 11478, 11465, 11487, 6321, 6295, 6288, 6272, 6163, 6196, 6201,
            6182, 6192};

    public TripleTerm(int i, Condition left, Node middle, Node right) {
        super(i);
        setChildOfType(LEFT_KEY, left);
        // getSecond reads MIDDLE_KEY and getThird reads RIGHT_KEY, so middle is the second node
        // and right the third.
        setChildOfType(MIDDLE_KEY, middle);
        setChildOfType(RIGHT_KEY, right);
    }

    // Decodes an XOR-masked slice of DATA.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (DATA[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitTripleTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof TripleTerm) {
            TripleTerm as = (TripleTerm) evaluator;
            return !evaluator.isTopLevel() &&
                    getFirst().matches2(as.getFirst(), context) &&
                    getSecond().matches2(as.getSecond(), context) &&
                    getThird().matches2(as.getThird(), context);
        }
        return false;
    }

    public final Condition getFirst() {
        return firstChildOfType(LEFT_KEY);
    }

    public final Node getThird() {
        return firstChildOfType(RIGHT_KEY);
    }

    public final Node getSecond() {
        return firstChildOfType(MIDDLE_KEY);
    }

    /**
     * FIRST uses DATA[0..2) and SECOND uses DATA[2..6), each with its own key.
     */
    public static final Token FIRST = new Token(decode(0, 2, 6444), 1);

    public static final Token SECOND = new Token(decode(2, 6, 11450), 1);

    public static final TokenType<Condition> LEFT_KEY = Terms.ALT_KEY;

    /**
     * Node.NULL_NODE is given as the default for both the middle and right keys.
     */
    public static final TokenType<Node> MIDDLE_KEY = new TokenType<>(decode(6, 10, 6373), Node.class, Node.NULL_NODE);

    /**
     * Each new key's name comes from its own DATA slice: DATA[6..10) for the middle key and
     * DATA[10..15) for the right key.
     */
    public static final TokenType<Node> RIGHT_KEY = new TokenType<>(decode(10, 15, 6229), Node.class, Node.NULL_NODE);
}
