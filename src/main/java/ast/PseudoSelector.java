/*
 * A condition node that holds an inner condition under RIGHT_KEY and an expression, wrapped by
 * NameExpr.of, under TAIL_KEY. It reports itself as a text node and never matches any node in
 * matches2. Its PSEUDO_KEY and PSEUDO_KIND constants are XOR-decoded from one short table.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class PseudoSelector extends Condition {
    /**
     * PSEUDO_KEY decodes entries 0 to 14 and PSEUDO_KIND decodes entries 15 and 16, each slice
     * with its own key.
     */
    private static short[] pseudoNameChars = {2844, 2867, 2864, 2860, 2858, 2861, 2874, 2846, 2861, 2872, 2858, 2866, 2874, 2865,
            2859, 5836, 5836};
    /**
     * Condition.TRUE_CONDITION is given as the default condition for this key.
     */
    public static final TokenType<Condition> PSEUDO_KEY = new TokenType<>(decode32(0, 15, 2911), Condition.class,
            Condition.TRUE_CONDITION);
    public static final Token PSEUDO_KIND = new Token(decode32(15, 17, 5878), 2);

    public PseudoSelector(int kind, Condition selector, String expression) {
        // The kind argument goes straight to the superclass constructor; no separate field is set
        // here.
        super(kind);
        setChildOfType(Terms.RIGHT_KEY, selector);
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(expression));
    }

    private static String decode32(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (pseudoNameChars[start + index] ^ key);
        }
        return new String(out);
    }

    @Override
    public boolean matches2(
            Evaluator node,
            EvalContext context) {
        // Returns false in every case, even when node is another PseudoSelector with the same
        // children.
        return false;
    }

    @Override
    public boolean isTextNode() {
        // Always answers true for this node type.
        return true;
    }

    @Override
    public <T, R> R accept(
            SelectorVisitor<? super T, ? extends R> visitor,
            T context) {
        return visitor.visitPseudo(this, context);
    }
}
