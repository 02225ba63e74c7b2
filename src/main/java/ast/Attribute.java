/*
 * Defines a selector clause node that carries an ordinal and four typed child slots, each found by
 * its token type. Structural matching compares the ordinal, the key, the node's own shape and then
 * each slot in turn. A shared sentinel subclass stands in for an absent attribute: it matches only
 * null or other sentinels and is never handed to a visitor.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class Attribute extends Clause {

    /**
     * Part of this node's identity: two attributes with different ordinals never match, and clone
     * sets it on the copy.
     */
    public int ordinal;

//region Helpers

    public final TypedChildren<NameNode2> getNamedChildren() {
        TokenType x = Terms.QUERY_KEY;
        return new TypedChildren<NameNode2>(this, x);
    }

    public final TypedChildren<ExprNode> getListChildren() {
        TokenType x = Terms.GROUP_KEY;
        return new TypedChildren<ExprNode>(this, x);
    }

    /**
     * Takes the first ALIAS_KEY child; its matches2 result is used directly when comparing two
     * attributes.
     */
    public final ExprNode getTargetNode() {
        return firstChildOfType(Terms.ALIAS_KEY);
    }

    public final TypedChildren<Clause> getPlainChildren() {
        TokenType x = Terms.MARK_KEY;
        return new TypedChildren<Clause>(this, x);
    }

    //endregion
    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor,
                           T key) {
        return selectorVisitor.visitAttribute(this, key);
    }

    @Override
    public Attribute clone() {
        var n = (Attribute) super.clone();
        n.ordinal = this.ordinal;
        return n;
    }

    @Override
    public int nodeKind() {
        return 3;
    }

    @Override
    public boolean matches2(Evaluator obj, EvalContext context) {
        // Sentinels answer true to isTopLevel, so a real attribute never matches one.
        if (!(obj instanceof Attribute) || obj.isTopLevel()) {
            return false;
        }
        var o = (Attribute) obj;
        // The conditions short-circuit, so the child slots are compared only once the ordinal, the
        // key and the node's own shape already agree. The slots are then checked in the order
        // named children, target node, list children, plain children, and the first mismatch ends
        // the comparison.
        if (!(ordinal == o.ordinal)
                || !BaseEvaluator.valuesMatch(getKey(), o.getKey())
                || !sameShape(o, context)
                || !(getNamedChildren().sameShape(o.getNamedChildren(), context))
                || !(getTargetNode().matches2(o.getTargetNode(), context))
                || !(getListChildren().sameShape(o.getListChildren(), context))
                || !(getPlainChildren().sameShape(o.getPlainChildren(), context))) {
            return false;
        }
        return true;
    }

    /**
     * Shared instance that stands for "no attribute"; comparisons treat it through isTopLevel
     * rather than by identity.
     */
    public static final Attribute SENTINEL = new AttributeSentinel();

    public static final class AttributeSentinel extends Attribute {
        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public boolean matches2(Evaluator obj, EvalContext context) {
            // A sentinel matches null or any other sentinel, whatever its class.
            return obj == null || obj.isTopLevel();
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> selectorVisitor,
                               T key) {
            // Visitors are never called for the sentinel; accept simply yields null.
            return null;
        }
    }

}
