/*
 * Base class for expression nodes, with one shared null node and a wrapper that hands matching to
 * a BaseEvaluator. getTypeValue reads the value stored under TypeKeys.FLAG_KEY. toRef and
 * wrapAsChild build a new node around this one and copy that stored value across directly when it
 * is present. NullNode is always top-level and matches only a null or top-level counterpart.
 * WrapperNode forwards matches2, traverse and visitor dispatch to its evaluator.
 */
package ast;

import app.codec.TypedKey;
import app.location.TaggedNode;
import app.types.TypeNode;
import app.util8.CoreUtils;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public abstract class ExprNode extends Node2 {
    public static final ExprNode[] EMPTY = new ExprNode[0];

    /**
     * The NullNode constructor is private, so code outside ExprNode cannot create further
     * instances.
     */
    public static final ExprNode NULL_NODE3 = new NullNode();

    @Override
    public TokenType<? extends ExprNode> getTokenType() {
        // Unchecked cast: because of erasure, a token type for a different element class is not
        // caught here.
        return (TokenType<? extends ExprNode>) super.getTokenType();
    }

    public int nodeKind() {
        return 2;
    }

    @Override
    public ExprNode clone() {
        return (ExprNode) super.clone();
    }

    /** The type this type expression stands for (the same as getTypeValue). */
    public final TypeNode resolveType() {
        return getTypeValue();
    }

    public TypeNode getTypeValue() {
        // Throws ClassCastException if something other than a TypeNode is stored under FLAG_KEY.
        return (TypeNode) getValue(TypeKeys.FLAG_KEY);
    }

    public RefNode toRef() {
        RefNode t;
        t = new RefNode(-34, this);
        TypedKey flagKey;
        // Reads the stored value directly rather than through getTypeValue, so this also works on
        // NullNode and WrapperNode, whose getTypeValue throws.
        Object flag = getValue(flagKey = TypeKeys.FLAG_KEY);
        if (flag != null)
            t.attributes.setValue(flagKey, flag);
        return t;
    }

    public ExprNode wrapAsChild() {
        ChainNode node = new ChainNode();

        node.setChildOfType(Terms.ALIAS_KEY, this);
        TypedKey flagKey;
        Object flag = getValue(flagKey = TypeKeys.FLAG_KEY);
        if (flag != null)
            node.attributes.setValue(flagKey, flag);
        // The value this call returns is discarded; the caller receives the ChainNode itself.
        node.wrapAsChild();
        return node;
    }

    public static final class NullNode extends ExprNode {
        private NullNode() {
        }

        @Override
        public boolean matches2(Evaluator other, EvalContext context) {
            // A null counterpart matches; otherwise only a top-level one does, so two NullNodes
            // always match each other.
            if (other != null) {
                return other.isTopLevel();
            }

            return true;
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        public TypeNode getTypeValue() {
            throw CoreUtils.createIllegalStateException();
        }

        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
            return null;
        }
    }

    public static final class WrapperNode extends ExprNode {
        public final BaseEvaluator evaluator;

        public WrapperNode(BaseEvaluator evaluator) {
            this.evaluator = evaluator;

        }

        public int nodeKind() {
            return 9;
        }

        @Override
        public boolean matches2(Evaluator other, EvalContext context) {
            return evaluator.matches2(other, context);
        }

        @Override
        public TypeNode getTypeValue() {
            throw CoreUtils.createUnsupportedOperationException();
        }

        @Override
        public boolean traverse(TokenType tokenType, Evaluator targetList, EvalContext ctx, TaggedNode payload) {
            return evaluator.traverse(tokenType, targetList, ctx, payload);
        }

        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T argument) {
            return visitor.visitDelegating(this, evaluator, argument);
        }
    }
}
