/*
 * Represents a combinator applied to one inner condition, and compares itself structurally with
 * another selector node. The wrapped condition is stored as the LEFT_KEY child and read back
 * through target(), while the combinator is held in the public kind field. matches2 accepts only
 * another non-top-level CombinatorSelector whose kind is compatible and whose target matches
 * recursively. Every Token constant gets its name by XOR-decoding a slice of one shared short
 * table.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class CombinatorSelector extends Condition {
    /**
     * The Token names below come from back-to-back slices of this table: 0–1, 1–2, 2–3, 3–4, 4–6,
     * 6–8, 8–9 and 9–10. Each slice is XORed with its own key, so changing or reordering an entry
     * changes the decoded name of the constant that owns that slice.
     */
    private static short[] combinatorNameChars = {1895, 5942, 7348, 3902, 4529, 4529, 11002, 11002, 11811, 2074};
    public static final Token ANY_KIND = new Token(
            decode33(0, 1, 1862), 0);
    public static final Token CHILD_KIND = new Token(
            decode33(1, 2, 5960), 0);
    public static final Token ADJACENT_KIND = new Token(
            decode33(2, 3, 7321), 0);
    public static final Token SIBLING_KIND = new Token(
            decode33(3, 4, 3861), 0);
    public static final Token NAMESPACE_KIND = new Token(
            decode33(4, 6, 4506), 0);
    public static final Token NTH_KIND = new Token(
            decode33(6, 8, 10967), 0);

    static {
        new Token(decode33(8, 9, 11785), 0);
        new Token(decode33(9, 10, 2108), 0);
    }

    public CombinatorSelector(int kind, Condition selector) {
        super(selector.position);

        beforeModify();
        this.kind = kind;
        // target() reads the condition back from LEFT_KEY, so both places must use the same key.
        setChildOfType(Terms.LEFT_KEY, selector);
    }

    @Override
    public boolean matches2(
            Evaluator node,
            EvalContext context) {
        if (!(node instanceof CombinatorSelector)) {
            return false;
        }

        // For example, kinds 2 and 3 fail the kind test, but kinds 1 and 3 pass it. Once the kind
        // test passes, the result depends on whether the two wrapped targets match under the same
        // context.
        var srcNode = (CombinatorSelector) node;
        // A kind of 1 on either side matches any other kind.
        return !srcNode.isTopLevel()
               && (srcNode.kind == kind || kind == 1 || srcNode.kind == 1)
               && target().matches2(srcNode.target(), context);
    }

    /**
     * Each output char is combinatorNameChars[start + index] XOR key, and the result has end -
     * start chars. If end runs past the table, the loop throws ArrayIndexOutOfBoundsException.
     */
    private static String decode33(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (combinatorNameChars[start + index] ^ key);
        }
        return new String(out);
    }

    /**
     * This field is public and mutable, and the constructor sets it. matches2 treats the value 1
     * as compatible with any kind.
     */
    public int kind;

    public final Condition target() {
        return firstChildOfType(Terms.LEFT_KEY);
    }

    @Override
    public <T, R> R accept(
            SelectorVisitor<? super T, ? extends R> visitor,
            T context) {
        return visitor.visitCombinator(this, context);
    }
}
