/*
 * Wraps a left condition under ALT_KEY and a right node under PREDICATE_KEY. It matches another
 * pair when that pair is not top-level and both sides match in turn, left first.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class PairTerm extends Node {
    private static short[] DATA = {12227, 12252, 12253, 12248, 12241};

    /**
     * Creates a pair with a position only; no children are set.
     */
    public PairTerm(int i) {
        super(i);
    }

    /**
     * The position is copied from the wrapped condition, so pair must not be null.
     */
    public PairTerm(Condition pair) {
        super(pair.position);
        setChildOfType(Terms.ALT_KEY, pair);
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
        return visitor.visitPairTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof PairTerm) {
            PairTerm as = (PairTerm) evaluator;
            return !evaluator.isTopLevel() &&
                    getLeft().matches2(as.getLeft(), context) && getRight().matches2(as.getRight(), context);
        }
        return false;
    }

    public final Condition getLeft() {
        return firstChildOfType(Terms.ALT_KEY);
    }

    /**
     * No constructor here sets PREDICATE_KEY.
     */
    public final Node getRight() {
        return firstChildOfType(Terms.PREDICATE_KEY);
    }

    public static final Token KEY = new Token(decode(0, 5, 12212), 1);
}
