/*
 * Holds two conditions and matches another pair when that pair is not top-level and both
 * conditions match, left first.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class TaggedPair extends Condition {
    public TaggedPair(int i, Condition left, Condition right) {
        super(i);
        // The left condition is stored under RIGHT_KEY and the right one under ITEM_KEY. getLeft
        // and getRight read those same keys, so each getter returns the matching constructor
        // argument.
        setChildOfType(Terms.RIGHT_KEY, left);
        setChildOfType(Terms.ITEM_KEY, right);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitTaggedPair(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof TaggedPair) {
            TaggedPair as = (TaggedPair) evaluator;
            return !as.isTopLevel() && getLeft().matches2(as.getLeft(), context)
                    && getRight().matches2(as.getRight(), context);
        }
        return false;
    }

    public final Condition getRight() {
        return firstChildOfType(Terms.ITEM_KEY);
    }

    public final Condition getLeft() {
        return firstChildOfType(Terms.RIGHT_KEY);
    }
}
