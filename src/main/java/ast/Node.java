/*
 * An abstract base for kind-tagged nodes in a sibling-linked tree, with helpers that step past
 * siblings that are not Node instances. It has two nested variants. A wrapper forwards matching,
 * traversal and visiting to a BaseEvaluator. A null variant matches null or top-level evaluators,
 * reports itself as top-level, and returns null from accept without calling the visitor.
 */
package ast;

import app.location.TaggedNode;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public abstract class Node extends Node2 {

    /**
     * A shared instance with kind -34. Visiting it always yields null.
     */
    public static final Node NULL_NODE = new NullNode(-34);

    public int kind;

    /**
     * Follows nextSibling links past siblings that are not Node and returns null when none remain.
     */
    public final Node previousNode() {
        Node2 previous = this.nextSibling;
        while (previous != null && !(previous instanceof Node)) {
            previous = previous.nextSibling;
        }
        return (Node) previous;
    }

    /**
     * Follows prevSibling links past siblings that are not Node and returns null when none remain.
     */
    public final Node nextNode() {
        Node2 next = this.prevSibling;
        while (next != null && !(next instanceof Node)) {
            next = next.prevSibling;
        }
        return (Node) next;
    }

    public Node(int kind) {
        this.kind = kind;
    }

    @Override
    public Node clone() {
        return (Node) super.clone();
    }

    @Override
    public TokenType<? extends Node> getTokenType() {
        return (TokenType<? extends Node>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 5;
    }

    // Delegates matching and traversal to the wrapped evaluator.
    public static final class WrappedNode extends Node {

        public final BaseEvaluator evaluator;

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
            // The parameter shadows the field. this.evaluator is the wrapped one, and the
            // parameter is the node being compared against.
            return this.evaluator.matches2(evaluator, evalContext);
        }

        @Override
        public boolean traverse(TokenType tokenType, Evaluator evaluator, EvalContext evalContext, TaggedNode taggedNode) {
            return this.evaluator.traverse(tokenType, evaluator, evalContext, taggedNode);
        }

        public WrappedNode(int kind, BaseEvaluator evaluator) {
            super(kind);
            this.evaluator = evaluator;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T t) {
            // The visitor receives both the wrapper and the wrapped evaluator.
            return visitor.visitDelegating(this, this.evaluator, t);
        }

        @Override
        public int nodeKind() {
            return 9;
        }
    }

    public static final class NullNode extends Node {
        public NullNode(int kind) {
            super(kind);
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
            // A null evaluator or any top-level evaluator matches.
            if (evaluator == null || evaluator.isTopLevel()) {
                return true;
            }
            return false;
        }

        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T t) {
            return null;
        }
    }
}
