/*
 * Wraps a single condition under LEFT_KEY and delegates matching to it after checking that the
 * counterpart is a non-top-level SimpleTerm. The two public tokens are built from separate slices
 * of DATA with different keys.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class SimpleTerm extends Node2 {
    /**
     * DATA must stay declared above START and END, because static initializers run in textual
     * order and decode would otherwise read a null array.
     */
    private static short[] DATA = {5033, 5035, 5049, 5039, 5099, 5098, 5097, 5102, 5114, 5091, 5115};

    public SimpleTerm() {
    }

    public SimpleTerm(Condition inner) {
        setChildOfType(Terms.LEFT_KEY, inner);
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
        return visitor.visitSimpleTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (!(evaluator instanceof SimpleTerm)) return false;
        SimpleTerm other = (SimpleTerm) evaluator;
        // Checks the counterpart, not this node, for the top-level flag.
        if (evaluator.isTopLevel()) return false;
        Condition lhs = getInner();
        Condition rhs = other.getInner();
        return lhs.matches2(rhs, context);
    }

    public final Condition getInner() {
        return firstChildOfType(Terms.LEFT_KEY);
    }

    @Override
    public TokenType<? extends SimpleTerm> getTokenType() {
        return (TokenType<? extends SimpleTerm>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    public static final Token START = new Token(decode(0, 4, 5066), 1);

    public static final Token END = new Token(decode(4, 11, 5007), 1);
}
