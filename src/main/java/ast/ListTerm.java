/*
 * Models a head expression followed by zero or more body conditions. The head is kept under
 * NAME_KEY, and each body condition is appended under ITEM_KEY in argument order. Matching rejects
 * a top-level counterpart, then compares the rest child under RIGHT_KEY, the head and the item
 * list, in that order.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class ListTerm extends Condition {
    private static short[] DATA = {10923, 10912, 10930};

    public ListTerm(int position, ExprNode head) {
        super(position);
        setChildOfType(Terms.NAME_KEY, head);
    }

    public ListTerm(int position, ExprNode head, Condition... body) {
        super(position);
        setChildOfType(Terms.NAME_KEY, head);
        // A varargs call with no conditions passes an empty array, so the loop runs zero times;
        // only an explicit null array reaches the skip.
        if (body != null) {
            for (Condition bodyItem : body) {
                appendChild(bodyItem, Terms.ITEM_KEY);
            }
        }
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
        return visitor.visitListTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof ListTerm) {
            ListTerm as = (ListTerm) evaluator;
            return !as.isTopLevel() && getRest().matches2(as.getRest(), context)
                    && getHead().matches2(as.getHead(), context) &&
                    getChildren().sameShape(as.getChildren(), context);
        }
        return false;
    }

    public final Condition getRest() {
        return firstChildOfType(Terms.RIGHT_KEY);
    }

    public final ExprNode getHead() {
        return firstChildOfType(Terms.NAME_KEY);
    }

    public final TypedChildren<Condition> getChildren() {
        return new TypedChildren<>(this, Terms.ITEM_KEY);
    }

    /**
     * KEY is built from all three DATA entries with a single key.
     */
    public static final Token KEY = new Token(decode(0, 3, 10949), 1);
}
