/*
 * Rebuilds a value whose type has dimensions from the run of statements that store into it.
 * wrapIfChained checks that the last statement of a sequence stores into the expression.
 * collectChain then walks the sequence backwards, removing each such store and recursing when the
 * value just collected is itself filled by earlier stores. Values are gathered last-first, padded
 * with fillers for the lowest indexes never stored, and reversed into index order.
 */
package app.frames;

import app.tree.BaseNode;
import app.tree.CallNode;
import app.tree.Context2;
import app.tree3.Node;
import app.tree3.Sequence;
import descriptor2.PrimitiveType;
import descriptor2.Type;
import nodes.Marker;
import nodes.ExprNode;
import nodes.Expression;
import nodes.IntLiteral;
import nodes.VoidLiteral;

import java.util.Collections;
import java.util.ListIterator;

/** Collects the statements that store values into an expression into a nested {@link BaseNode} of those values. */
public class ChainCollector {

    /** Shared list substituted for nested elements with a zero count and the component type. */
    public static final BaseNode IDENTITY_CHAIN = new BaseNode(PrimitiveType.VOID);

    /** Walks backwards through {@code previous}, collecting the values stored into {@code expr} into one BaseNode and recursing into nested ones; stops at the first other statement. */
    public static BaseNode collectChain(ListIterator<Node> previous, Expression expr) {
        Node fragment = previous.previous();
        previous.remove();
        Type outer = expr.type();
        ExprNode first = fragment.getName();
        BaseNode chain = new BaseNode(outer.withDimensions(outer.getDimensions() - 1));
        // inner is overwritten by each store read, so after the backward walk it holds the lowest
        // index collected, which is how many fillers get added.
        int inner = first.getLeft().getSecond().getIntValue();
        chain.add(new CallNode(first.getAlternate()));
        // Each branch that ends the walk steps the iterator forward first, so the statement that
        // stopped it stays in the caller's sequence.
        l1: while(previous.hasPrevious()) {
            ExprNode previousFragment = previous.previous().getName();
            if(previousFragment.getLeft().isBinary()) {
                ExprNode scoped = previousFragment.getLeft();
                if(scoped.getSecond().isRecord()) {
                    if(scoped.getChild() == expr) {
                        inner = scoped.getSecond().getIntValue();
                        chain.add(new CallNode(previousFragment.getAlternate()));
                        previous.remove();
                    }
                    else if(scoped.getChild().isCallable()) {
                        Expression settings = chain.getLast().getSettings();
                        if (settings.isCallable() && scoped.getChild() == settings) {
                            chain.removeLast();
                            // Stepping forward lets the recursive call's previous() read this
                            // statement again as the first store of the nested value, whose
                            // BaseNode replaces the plain value collected for it.
                            previous.next();
                            chain.add(collectChain(previous, settings));
                        }
                        else { previous.next(); break l1; }
                    }
                    else { previous.next(); break l1; }
                }
                else { previous.next(); break l1; }
            }
            else { previous.next(); break l1; }
        }
        ListIterator<Context2> itr = chain.listIterator();
        while (itr.hasNext()) {
            Expression besides = itr.next().getSettings();
            if (besides.isCallable()) {
                ExprNode parent = besides.getParent();
                if (parent.isRecord() && parent.getIntValue() == 0) {
                    Type inner2 = besides.type();
                    // A callable element whose parent is a record with value zero, and whose type
                    // is one dimension below outer with a descriptor one character shorter that
                    // outer's descriptor ends with, becomes the shared IDENTITY_CHAIN.
                    if (outer.getDimensions() == inner2.getDimensions() + 1 && outer.getDescriptor().length() == inner2.getDescriptor().length() + 1 && outer.getDescriptor().endsWith(inner2.getDescriptor())) itr.set(IDENTITY_CHAIN);
                }
            }
        }
        if(inner > 0) {
            Type outerT = outer.withDimensions(outer.getDimensions() - 1);
            CallNode callNode = outerT.getDimensions() == 0 && outerT.isOptional()? new CallNode(new IntLiteral(outerT, 0)) : new CallNode(new VoidLiteral(outerT));
            while (inner > 0) {
                --inner;
                chain.add(callNode);
            }
        }
        // Example: stores at indexes 3 then 2 give [v3, v2] with inner 2; two fillers make [v3,
        // v2, f, f], reversed to [f, f, v2, v3].
        Collections.reverse(chain);
        return chain;
    }

    /**
     * If the last fragment of {@code fragments} stores into {@code expr},
     * replaces {@code expr} with an {@link Marker} of the collected values.
     */
    public static Expression wrapIfChained(Sequence fragments, Expression expr) {
        if(!fragments.isEmpty()) {
            ExprNode left = fragments.getLast().getName().getLeft();
            if(left.getChild() == expr && left.getSecond().isRecord()) {
                int depth = expr.depth();
                Type type = expr.type();
                ListIterator<Node> previous = fragments.listIterator(fragments.size());
                return new Marker(depth, type, collectChain(previous, expr));
            }
        }
        return expr;
    }
}
