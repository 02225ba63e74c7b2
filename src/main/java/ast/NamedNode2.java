/*
 * Node whose text is kept in a NameExpr child under Terms.TAIL_KEY rather than in a field: setText
 * replaces that child and getText reads it back. Two such nodes match when
 * BaseEvaluator.valuesMatch accepts their texts.
 */
package ast;

import app.collect.Strings;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class NamedNode2 extends Node {
    private static short[] encodedStrings = new short[]{3019, 3035, 3020, 3016, 3010};

    // Constructed only for its side effects; the instance is not kept
    static {
        new Token(decode36(0, 5, 2985), 1);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T context) {
        return visitor.visitNamedNode2(this, context);
    }

    public final String getText() {
        // Depends on a TAIL_KEY child being present, which the two-argument constructor or a
        // setText call provides.
        NameExpr last = this.firstChildOfType(Terms.TAIL_KEY);
        return last.text;
    }

    public final void setText(String s) {
        // Both branches go through NameExpr.of, so null or empty text stores the shared EMPTY node
        // and getText then returns an empty string.
        if (Strings.isNullOrEmpty(s)) {
            this.setChildOfType(Terms.TAIL_KEY, NameExpr.of(null));
        } else {
            this.setChildOfType(Terms.TAIL_KEY, NameExpr.of(s));
        }
    }

    public NamedNode2(int offset) {
        super(offset);
    }
    public NamedNode2(int offset, String s) {
        super(offset);
        this.setText(s);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext root) {
        boolean lhsMatch = false;

        if (evaluator instanceof NamedNode2) {
            NamedNode2 o2 = (NamedNode2) evaluator;
            String text1 = this.getText(), text2 = o2.getText();

            if (BaseEvaluator.valuesMatch(text1, text2)) {
                lhsMatch = true;
            }
        }

        return lhsMatch;
    }

    private static String decode36(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int j = 0; j < end - start; j++) {
            chars[j] = (char)(encodedStrings[start + j] ^ key);
        }
        return new String(chars);
    }
}
