/*
 * A syntax-tree node of kind code 1 with no fields of its own. accept routes it to visitBlock, and
 * matches2 accepts any other BlockNode that is not top-level.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

/**
 * A syntax-tree node visited through SelectorVisitor.visitBlock. It carries no roles of its own; its
 * children (if any) hang under the roles their parents give them.
 */
public class BlockNode extends Node2 {

    public BlockNode() {
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T data) {
        return visitor.visitBlock(this, data);
    }

    /** Matches another BlockNode that is not a sentinel. */
    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        return other instanceof BlockNode && !other.isTopLevel();
    }
}
