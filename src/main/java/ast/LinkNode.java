/*
 * Holds one Condition as its LEFT_KEY child and takes that condition's position as its own. Two
 * link nodes match only when both are real nodes and their owner conditions match.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class LinkNode extends Node {
    public LinkNode(Condition lhs) {
        // The node takes its position from the wrapped condition, so lhs must not be null.
        super(lhs.position);
        setChildOfType(Terms.LEFT_KEY, lhs);
    }

    @Override
    public boolean matches2(Evaluator obj, EvalContext context) {
        // The other node is checked first, so the cast is reached only when it is a real,
        // non-sentinel LinkNode.
        return obj instanceof LinkNode
                && !obj.isTopLevel()
                && getOwnerNode().matches2(((LinkNode) obj).getOwnerNode(), context);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor,
                           T key) {
        return selectorVisitor.visitLinkNode(this, key);
    }

    public final Condition getOwnerNode() {
        return firstChildOfType(Terms.LEFT_KEY);
    }
}
