/*
 * Binary selector node whose left operand is the PREDICATE_KEY Node and right operand the
 * RIGHT_KEY Condition, matched recursively and dispatched to visitDisjunction. The same class also
 * defines the NEGATION_TYPE and DISJUNCTION_TYPE tokens.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class DisjunctionNode extends Node {
    /**
     * The first two entries name NEGATION_TYPE and the last five DISJUNCTION_TYPE, each under its
     * own key; the array must precede both fields.
     */
    private static short[] encodedChars = {1948, 1943, 12086, 12073, 12072, 12077, 12068};

    public DisjunctionNode(int position) {
        super(position);
    }

    public final Condition getRight() {
        return firstChildOfType(Terms.RIGHT_KEY);
    }

    public final Node getLeft() {
        return firstChildOfType(Terms.PREDICATE_KEY);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T param) {
        return visitor.visitDisjunction(this, param);
    }

    /**
     * Matches another {@link DisjunctionNode} that is not top level and whose children match this node's.
     */
    @Override
    public boolean matches2(Evaluator element, EvalContext followable) {
        if (element instanceof DisjunctionNode) {
            DisjunctionNode that = (DisjunctionNode) element;
            // PREDICATE_KEY is the left operand here but the right one in ConjunctionNode; a
            // top-level element fails before either child is compared.
            return !element.isTopLevel() && getLeft().matches2(that.getLeft(), followable)
                    && getRight().matches2(that.getRight(), followable);
        }
        return false;
    }

    public static final Token NEGATION_TYPE = new Token(decodeString(0, 2, 2040), 1);

    private static String decodeString(int from, int to, int key) {
        char[] cs = new char[(to - from)];
        for (int j = 0; j < to - from; j++) {
            cs[j] = (char) (encodedChars[from + j] ^ key);
        }
        return new String(cs);
    }

    public static final Token DISJUNCTION_TYPE = new Token(decodeString(2, 7, 12097), 1);
}
