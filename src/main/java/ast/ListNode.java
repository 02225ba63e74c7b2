/*
 * Node with two runs of typed children, items and rest, plus a single head child and a single tail
 * child. matches2 compares the runs with TypedChildren.sameShape, which checks order and count,
 * and compares the single children with matches2. The static block builds LIST_TOKEN and the two
 * child token types from slices of encodedChars.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class ListNode extends Node {
    /**
     * Must stay above the static block that calls decodeString, because static initialization runs
     * in textual order.
     */
    private static short[] encodedChars = new short[]{(short) 6198, (short) 6207, (short) 6178, (short) 3721, (short) 3758, (short) 3753, (short) 3764, (short) 3753, (short) 3745, (short) 3756, (short) 3753, (short) 3770, (short) 3749, (short) 3762, (short) 8125, (short) 8064, (short) 8081, (short) 8070, (short) 8085, (short) 8064, (short) 8091, (short) 8070};

    public ListNode(int startOffset) {
        super(startOffset);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitListNode(this, argument);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (!(other instanceof ListNode)) {
            return false;
        } else {
            ListNode pl = ((ListNode) other);
            // Each check runs only if the one before it passed, and a top-level counterpart never
            // matches.
            return !other.isTopLevel()
                    && this.items().sameShape(pl.items(), ctx)
                    && this.getHead().matches2(pl.getHead(), ctx)
                    && rest().sameShape(pl.rest(), ctx)
                    && getTail().matches2(pl.getTail(), ctx);
        }
    }

    public final TypedChildren<Node> items() {
        // Each call returns a new view that reads the current children; nothing is cached.
        return new TypedChildren<ast.Node>(this, ITEM_TYPE);
    }

    public final TypedChildren<Node> rest() {
        return new TypedChildren<ast.Node>(this, REST_TYPE);
    }

    public final Condition getHead() {
        return firstChildOfType(Terms.ALT_KEY);
    }

    public final Node getTail() {
        return firstChildOfType(Terms.PREDICATE_KEY);
    }

    public static final TokenType<Node> ITEM_TYPE, REST_TYPE;
    public static final Token LIST_TOKEN;

    static {
        // Slices 0-3, 3-14 and 14-22 sit back to back and together cover the whole array, each
        // with its own XOR key.
        LIST_TOKEN = new Token(decodeString(0, 3, 6224), 1);
        Node nc = Node.NULL_NODE;
        // Both child types default to Node.NULL_NODE.
        ITEM_TYPE = new TokenType<Node>(decodeString(3, 14, 3776), Node.class, nc);
        REST_TYPE = new TokenType<Node>(decodeString(14, 22, 8180), Node.class, nc);
    }

    private static String decodeString(int from, int until, int xorKey) {
        char[] res = new char[until - from];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) (xorKey ^ encodedChars[from + i]);
        }
        return new String(res);
    }
}
