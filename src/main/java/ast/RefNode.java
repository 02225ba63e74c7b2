/*
 * Condition that refers to another expression, held as its NAME_KEY child; ExprNode.toRef builds
 * these. It reports itself as a text node. Two references match when the other is not top-level
 * and their targets match.
 */
package ast;

import app.util8.CoreUtils;
import html.select.EvalContext;
import html.select.Evaluator;

public class RefNode extends Condition {

    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
        return visitor.visitRefNode(this, argument);
    }

    public RefNode(int startOffset, ExprNode to) {
        super(startOffset);

        // A null target is rejected before anything is attached; the error message comes from
        // decodeString.
        CoreUtils.checkNotNull(to, decodeString(0, 4, 3247));
        appendChild(to, Terms.NAME_KEY);

    }

    @Override
    public boolean isTextNode() {
        return true;
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext ctx) {
        if (other instanceof RefNode) {
            RefNode ref = ((RefNode) other);
            return !other.isTopLevel()
                    && this.getTarget().matches2(ref.getTarget(), ctx);
        } else
            return false;

    }


    public final ExprNode getTarget() {
        return firstChildOfType(Terms.NAME_KEY);
    }

    /**
     * Only the constructor reads this array, so placing it after the methods does not affect
     * initialization.
     */
    private static short[] encodedChars = new short[]{(short) 3291, (short) 3286, (short) 3295, (short) 3274};

    private static String decodeString(int from, int until, int xorKey) {
        char[] res = new char[until - from];
        for (int i = 0; i < res.length; i++) {
            res[i] = (char) (xorKey ^ encodedChars[from + i]);
        }
        return new String(res);
    }
}
