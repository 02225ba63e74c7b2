/*
 * Represents a two-alternative node. Each alternative is a child list under its own key.
 * Structural matching against another node succeeds only when both of this node's lists have the
 * same shape as the other node's lists.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class ChoiceTerm extends ExprNode {
    private static short[] DATA = {5150, 6889, 6895, 6890, 6911, 6888};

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
        return visitor.visitChoiceTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        // The first alternative lists are compared before the second, and the second comparison is
        // skipped if the first differs. Any evaluator that is not a ChoiceTerm, including null,
        // fails here.
        if (evaluator instanceof ChoiceTerm) {
            ChoiceTerm as = (ChoiceTerm) evaluator;
            return getFirstAlt().sameShape(as.getFirstAlt(), context) &&
                    getSecondAlt().sameShape(as.getSecondAlt(), context);
        }
        return false;
    }

    public final TypedChildren<ExprNode> getFirstAlt() {
        return new TypedChildren<>(this, Terms.OPTION_KEY);
    }

    public final TypedChildren<ExprNode> getSecondAlt() {
        return new TypedChildren<>(this, Terms.FLAG_KEY);
    }

    public static final Token KEY_A = new Token(decode(0, 1, 5153), 0);

    public static final Token KEY_C = new Token(decode(1, 6, 6810), 1);

    public static final Token KEY_B = Terms.TOKEN_V;
}
