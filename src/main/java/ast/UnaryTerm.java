/*
 * Wraps one expression, appended as a child under NAME_KEY. It matches any other UnaryTerm whose
 * inner expression matches this one's, with no top-level check.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public final class UnaryTerm extends Condition {
    private static short[] DATA = {5301, 5306, 5303, 5285, 5285};

    static {
        new Token(decode(0, 5, 5334), 1);
    }

    public UnaryTerm(int i, ExprNode expr) {
        super(i);
        // appendChild is used here rather than setChildOfType, and getInner returns the first
        // NAME_KEY child.
        appendChild(expr, Terms.NAME_KEY);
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
        return visitor.visitUnaryTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        return evaluator instanceof UnaryTerm && getInner().matches2(((UnaryTerm) evaluator).getInner(), context);
    }

    public final ExprNode getInner() {
        return firstChildOfType(Terms.NAME_KEY);
    }
}
