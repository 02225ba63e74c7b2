/*
 * A node that matches another TagSelector with an equal name. The name is stored as a NameExpr
 * under TAIL_KEY and read back by name(), and the comparison is done by BaseEvaluator.valuesMatch.
 * An empty name is stored as null, so it is treated the same as a null name.
 */
package ast;

import app.collect.Strings;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class TagSelector extends Node {
    private static short[] tagNameChars = {4891, 4883, 4872, 4883};

    /**
     * The name of TAG_KIND is all four table entries XORed with one key.
     */
    public static final Token TAG_KIND = new Token(decode34(0, 4, 4988), 1);

    public TagSelector(int kind, String name) {
        super(kind);

        // Strings.isNullOrEmpty turns "" into null before wrapping, so new TagSelector(k, "") and
        // new TagSelector(k, null) store the same value.
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(Strings.isNullOrEmpty(name) ? null : name));
    }

    @Override
    public boolean matches2(
            Evaluator node,
            EvalContext context) {
        // Both names, either of which may be null, are passed to BaseEvaluator.valuesMatch.
        return (node instanceof TagSelector)
               && BaseEvaluator.valuesMatch(name(),
                                            ((TagSelector) node).name());
    }

    public final String name() {
        // Returns the text of the TAIL_KEY child set in the constructor.
        return firstChildOfType(Terms.TAIL_KEY).text;
    }

    private static String decode34(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (tagNameChars[start + index] ^ key);
        }
        return new String(out);
    }

    @Override
    public <T, R> R accept(
            SelectorVisitor<? super T, ? extends R> visitor,
            T context) {
        return visitor.visitTag(this, context);
    }
}
