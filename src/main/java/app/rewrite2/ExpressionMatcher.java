package app.rewrite2;

import ast.Condition;
import ast.ContextVisitor;
import ast.LinkNode;
import ast.Node;

import app.collect.Filter;
import app.collect.ObjectUtils;

// Accepts a node that links to the target node, or that equals the fallback condition.
public class ExpressionMatcher implements Filter {
    public final Node target;
    public final Condition fallback;

    // root: the rewriting visitor that creates the matcher (its captured outer instance; not read).
    public ExpressionMatcher(ContextVisitor<?> root, Node target, Condition match) {
        this.target = target;
        this.fallback = match;
    }

    @Override
    public boolean test(Object obj) {
        // Each tested object must be a Node, or the cast fails. A link owned by target matches,
        // and so does anything equal to fallback.
        Node condition = (Node) obj;
        return (condition instanceof LinkNode &&
                ObjectUtils.equals(((LinkNode) condition).getOwnerNode(), target))
            || ObjectUtils.equals(fallback, condition);
    }
}
