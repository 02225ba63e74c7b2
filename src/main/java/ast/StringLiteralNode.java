/*
 * A node whose string value lives in a NameExpr child stored under Terms.TAIL_KEY. Matching
 * compares that text against another StringLiteralNode using BaseEvaluator.valuesMatch. The value
 * constructor and setStringValue write the child, stringValue reads its text, and accept sends
 * visitors to visitStringLiteral.
 */
package ast;

import app.collect.Strings;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class StringLiteralNode extends Node {

    private static short[] encodedChars = {12091, 12087, 12086, 12076, 12081, 12086, 12077, 12093};

    static {
        new Token(decodeString(0, 8, 12120), 1);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
        if (evaluator instanceof StringLiteralNode) {
            return BaseEvaluator.valuesMatch(stringValue(), ((StringLiteralNode) evaluator).stringValue());
        }
        return false;
    }

    public final String stringValue() {
        // Reads the text of the TAIL_KEY child that setStringValue writes.
        return firstChildOfType(Terms.TAIL_KEY).text;
    }

    public StringLiteralNode(int kind) {
        super(kind);
    }

    public StringLiteralNode(int kind, String value) {
        super(kind);
        setStringValue(value);
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public final void setStringValue(String str) {
        // Null and the empty string take the same path and store NameExpr.of(null), so the two
        // cannot be told apart afterward.
        if (Strings.isNullOrEmpty(str)) {
            setChildOfType(Terms.TAIL_KEY, NameExpr.of(null));
        } else {
            setChildOfType(Terms.TAIL_KEY, NameExpr.of(str));
        }
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T t) {
        return visitor.visitStringLiteral(this, t);
    }
}
