/*
 * A node that holds an ordered list of child Nodes under CHILDREN_KIND and compares that list by
 * shape. children(), getChildren() and iterator() all build a fresh TypedChildren view over the
 * same stored children, so any change made through one view shows in the others. EmptyCompound is
 * a top-level singleton that matches only null or top-level nodes, and it is skipped by visitors.
 * DelegatingCompound passes matching and traversal on to a wrapped BaseEvaluator.
 */
package ast;

import app.location.TaggedNode;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Collections;
import java.util.Iterator;

public class CompoundSelector extends Node implements Iterable<Node> {
    /**
     * CHILDREN_KIND decodes all nine entries of this table with a single key.
     */
    private static short[] compoundNameChars = {3485, 3514, 3503, 3514, 3499, 3491, 3499, 3488, 3514};

    /**
     * Node.NULL_NODE is passed as the default node for this child kind.
     */
    public static final TokenType<Node> CHILDREN_KIND = new TokenType<>(decode35(0, 9, 3534), Node.class,
            Node.NULL_NODE);

    public final TypedChildren<Node> children() {
        return new TypedChildren<>(this, CHILDREN_KIND);
    }

    /** The statements (the same as children). */
    public final TypedChildren<Node> getChildren() {
        return children();
    }

    @Override
    public final Iterator<Node> iterator() {
        // The iterator walks the typed child view, so it yields the children in their stored
        // order.
        TypedChildren<Node> children = children();
        return new TypedChildren.TypedChildIterator(children);
    }

    public CompoundSelector(Node... evaluators) {
        super(-34);
        // The evaluators are appended in argument order, so the order of the arguments becomes the
        // child order. Passing no arguments leaves the list empty, which is the same as the
        // no-argument constructor.
        Collections.addAll(children(), evaluators);
    }

    private static String decode35(int start, int end, int key) {
        char[] out = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            out[index] = (char) (compoundNameChars[start + index] ^ key);
        }
        return new String(out);
    }

    /** Top-level evaluator. */
    public static final CompoundSelector EMPTY = new EmptyCompound();

    public CompoundSelector() {
        super(-34);
    }

    @Override
    public boolean matches2(
            Evaluator node,
            EvalContext context) {
        // The node must be a CompoundSelector that is not top-level, and the two child lists must
        // have the same shape. For example, comparing against EMPTY gives false, because EMPTY
        // reports isTopLevel() as true.
        return (node instanceof CompoundSelector)
               && !node.isTopLevel()
               && children().sameShape(
                       ((CompoundSelector) node).children(),
                       context);
    }

    @Override
    public <T, R> R accept(
            SelectorVisitor<? super T, ? extends R> visitor,
            T context) {
        return visitor.visitCompound(this, context);
    }

    /** Top-level evaluator. */
    public static final class EmptyCompound extends CompoundSelector {
        private EmptyCompound() {
        }

        @Override
        public boolean matches2(
                Evaluator node,
                EvalContext context) {
            // A null node counts as a match here, as does any node whose isTopLevel() is true.
            return node == null || node.isTopLevel();
        }

        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public <T, R> R accept(
                SelectorVisitor<? super T, ? extends R> visitor,
                T context) {
            // The visitor is never called, so every visitor returns null for the empty compound.
            return null;
        }
    }

    public static final class DelegatingCompound extends CompoundSelector {
        public final BaseEvaluator delegate;

        public DelegatingCompound(BaseEvaluator delegate) {
            super();
            this.delegate = delegate;
        }

        @Override
        public int nodeKind() {
            // Returns the fixed kind 9, in place of whatever the superclass returns.
            return 9;
        }

        @Override
        public boolean matches2(
                Evaluator node,
                EvalContext context) {
            // The result is exactly the delegate's result. This compound's own children are not
            // consulted.
            return delegate.matches2(node, context);
        }

        @Override
        public boolean traverse(
                TokenType kind,
                Evaluator source,
                EvalContext context,
                TaggedNode rootNode) {
            // The arguments are passed to the delegate unchanged, and its answer is returned as
            // is.
            return delegate.traverse(kind, source, context, rootNode);
        }

        @Override
        public <T, R> R accept(
                SelectorVisitor<? super T, ? extends R> visitor,
                T context) {
            // The visitor gets the delegate as a separate argument as well as the node itself.
            return visitor.visitDelegating(this, delegate, context);
        }
    }
}
