/*
 * Accepts a SimpleTerm whose inner node is top-level, or whose inner node is an Integer constant
 * found as a key in the owner's parameters.
 */
package app.rewrite2;

import ast.ConstantNode;
import ast.SimpleTerm;

import app.collect.Filter;

public class ConstantKeyMatcher implements Filter {
    public final HasAnnotatedChildren owner;
    public ConstantKeyMatcher(HasAnnotatedChildren owner) {
        this.owner = owner;
    }
    @Override
    public boolean test(Object obj) {
        // Any other object type fails this cast.
        SimpleTerm t = (SimpleTerm) obj;
        return t.getInner().isTopLevel() ||
                (t.getInner() instanceof ConstantNode &&
                ((ConstantNode) t.getInner()).value instanceof Integer &&
                owner.parameters.containsKey(((ConstantNode) t.getInner()).value));
    }
}
