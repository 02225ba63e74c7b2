/*
 * Node holding a callee, a label, arguments and a body as typed children, and matches2 compares
 * them one by one. TOKEN gets its text from encodedChars through decodeString, and LIST_TOKEN is
 * the same object as ListNode.LIST_TOKEN.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class FunctionNode extends Node {
    /**
     * Must stay above TOKEN, because static fields initialize in textual order and decodeString
     * would otherwise read a null array.
     */
    private static short[] encodedChars = new short[]{(short) 7367};
    public static final Token LIST_TOKEN = ListNode.LIST_TOKEN;
    public static final Token TOKEN = new Token(decodeString(0, 1, 7421), 2);

    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitFunctionNode(this, argument);
    }

    public FunctionNode(int startOffset) {
        super(startOffset);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof FunctionNode)) {
            return false;
        } else {
            FunctionNode wfe = (FunctionNode) other;
            // A top-level counterpart never matches; after that the four children are compared in
            // order, stopping at the first mismatch.
            return !other.isTopLevel()
                    && getCallee().matches2(wfe.getCallee(), ctx) && BaseEvaluator.valuesMatch(getLabel(), wfe.getLabel())
                    && getArgs().matches2(wfe.getArgs(), ctx)
                    && getBody().matches2(wfe.getBody(), ctx);
        }
    }

    public final ExprNode getCallee() {
        return firstChildOfType(Terms.NAME_KEY);
    }

    public final String getLabel() {
        // Throws ClassCastException if the TAIL_KEY child is not a NameExpr.
        return ((NameExpr) firstChildOfType(Terms.TAIL_KEY)).text;
    }

    public final Condition getArgs() {
        return firstChildOfType(Terms.LEFT_KEY);
    }

    public final Node getBody() {
        return firstChildOfType(Terms.PREDICATE_KEY);
    }

    private static String decodeString(int from, int until, int xorKey) {
        char[] res = new char[until - from];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) (xorKey ^ encodedChars[from + i]);
        }
        return new String(res);
    }
}
