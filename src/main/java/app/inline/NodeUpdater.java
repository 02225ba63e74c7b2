/*
 * A visitor that searches a statement or expression tree for a line number, using one field,
 * position, as both the result and the stop flag. Each visit first calls mark. An Expression with
 * a positive depth() fixes position and its children are skipped; any other node lets the
 * superclass visit go on into its children. walk refuses to descend once position is set, so the
 * first hit in traversal order wins and later subtrees are never entered. The caller must reset
 * position to -1 before reusing the visitor.
 */
package app.inline;

import holder.BaseVisitor;

/**
 * Finds the first line number in a statement or an expression: position holds the line number
 * of the first expression reached in source order that carries one, or -1 when none does. Set
 * position to -1 before each search; the walk stops at the first hit.
 */
public class NodeUpdater extends BaseVisitor {
    /**
     * -1 means nothing has been found yet; any other value is a positive line, because only depths
     * above 0 are stored.
     */
    public int position = -1;

    /**
     * The kind is passed straight to the BaseVisitor constructor; this class does not read it.
     */
    public NodeUpdater(int kind) {
        super(kind);
    }

    @Override
    public void walk(Object child) {
        // Once position holds a line, no further child is entered anywhere, so the search stops
        // from any depth and not only at the node that found the line.
        if (position == -1) {
            super.walk(child);
        }
    }

    /** Takes the node's line number when none was found yet; true while the search goes on. */
    private boolean mark(nodes.ExprNode node) {
        // A search that has already finished returns false, so the calling visit skips its
        // superclass call as well.
        if (position != -1) {
            return false;
        }
        // Only Expression nodes can carry a line. Any other ExprNode always lets the walk continue
        // into its children.
        if (node instanceof nodes.Expression) {
            int line = ((nodes.Expression) node).depth();
            // A depth of zero or less counts as no line, and the node's children are searched
            // instead. Example: an outer node with depth 0 whose first visited child has depth 12
            // yields 12.
            if (line > 0) {
                position = line;
                return false;
            }
        }
        return true;
    }

    @Override
    public void visitLabel(nodes.Label node) {
        // Every override in this class follows the same pattern: mark runs first, and the
        // superclass visit, which walks the children, runs only when mark returns true.
        if (mark(node)) {
            super.visitLabel(node);
        }
    }

    @Override
    public void visitWrapperTyped(nodes.Wrapper node) {
        // Wrapper nodes come in through both visitWrapperTyped and visitWrapper, and each entry
        // point is guarded so that neither one bypasses the line test.
        if (mark(node)) {
            super.visitWrapperTyped(node);
        }
    }

    @Override
    public void visitLambda(nodes.ScopeNode node) {
        if (mark(node)) {
            super.visitLambda(node);
        }
    }

    @Override
    public void visitStatement(nodes.TaggedNode node) {
        if (mark(node)) {
            super.visitStatement(node);
        }
    }

    @Override
    public void visitAssignment(nodes.Assignment node) {
        if (mark(node)) {
            super.visitAssignment(node);
        }
    }

    @Override
    public void visitMarker(nodes.Marker node) {
        if (mark(node)) {
            super.visitMarker(node);
        }
    }

    @Override
    public void visitReference(nodes.Reference node) {
        if (mark(node)) {
            super.visitReference(node);
        }
    }

    @Override
    public void visitIntLiteral(nodes.IntLiteral node) {
        // Literals get the same test, so a literal that carries a line can end the search as the
        // first hit.
        if (mark(node)) {
            super.visitIntLiteral(node);
        }
    }

    @Override
    public void visitOperandKind(nodes.Operand node) {
        // Operand nodes arrive through three entry points, visitOperandKind, visitOperand and
        // visitOperandOne, and each one is wrapped the same way.
        if (mark(node)) {
            super.visitOperandKind(node);
        }
    }

    @Override
    public void visitDeclaration(nodes.Declaration node) {
        if (mark(node)) {
            super.visitDeclaration(node);
        }
    }

    @Override
    public void visitBool(nodes.BoolNode node) {
        if (mark(node)) {
            super.visitBool(node);
        }
    }

    @Override
    public void visitInvocation(nodes.Invocation node) {
        if (mark(node)) {
            super.visitInvocation(node);
        }
    }

    @Override
    public void visitMember(nodes2.NamedNode node) {
        // mark takes a nodes.ExprNode, so this nodes2 node is one too, and it gets the same line
        // test as the nodes types.
        if (mark(node)) {
            super.visitMember(node);
        }
    }

    @Override
    public void visitWrapper(nodes.Wrapper node) {
        if (mark(node)) {
            super.visitWrapper(node);
        }
    }

    @Override
    public void visitNull(nodes.NullLiteral node) {
        if (mark(node)) {
            super.visitNull(node);
        }
    }

    @Override
    public void visitUnary(nodes.NamedNode node) {
        if (mark(node)) {
            super.visitUnary(node);
        }
    }

    @Override
    public void visitExpressionList(nodes.ExpressionList node) {
        if (mark(node)) {
            super.visitExpressionList(node);
        }
    }

    @Override
    public void visitCast(nodes.LeafNode node) {
        if (mark(node)) {
            super.visitCast(node);
        }
    }

    @Override
    public void visitOwned(nodes2.OwnedNode node) {
        // A local variable node with its own line can also be the first hit and stop the search.
        if (mark(node)) {
            super.visitOwned(node);
        }
    }

    @Override
    public void visitGrouping(nodes.Grouping node) {
        if (mark(node)) {
            super.visitGrouping(node);
        }
    }

    @Override
    public void visitBinding(nodes.Binding node) {
        if (mark(node)) {
            super.visitBinding(node);
        }
    }

    @Override
    public void visitBlock(nodes.BinaryNode node) {
        if (mark(node)) {
            super.visitBlock(node);
        }
    }

    @Override
    public void visitFloatLiteral(nodes.FloatLiteral node) {
        if (mark(node)) {
            super.visitFloatLiteral(node);
        }
    }

    @Override
    public void visitValue(nodes.ValueNode node) {
        if (mark(node)) {
            super.visitValue(node);
        }
    }

    @Override
    public void visitSequence(nodes.TextNode node) {
        if (mark(node)) {
            super.visitSequence(node);
        }
    }

    @Override
    public void visitTernary(nodes.TernaryNode node) {
        if (mark(node)) {
            super.visitTernary(node);
        }
    }

    @Override
    public void visitDoubleLiteral(nodes.DoubleLiteral node) {
        if (mark(node)) {
            super.visitDoubleLiteral(node);
        }
    }

    @Override
    public void visitTemplate(nodes.Template node) {
        if (mark(node)) {
            super.visitTemplate(node);
        }
    }

    @Override
    public void visitWrapperNode(nodes.WrapperNode node) {
        if (mark(node)) {
            super.visitWrapperNode(node);
        }
    }

    @Override
    public void visitLongLiteral(nodes.LongLiteral node) {
        if (mark(node)) {
            super.visitLongLiteral(node);
        }
    }

    @Override
    public void visitOperand(nodes.Operand node) {
        if (mark(node)) {
            super.visitOperand(node);
        }
    }

    @Override
    public void visitVoidLiteral(nodes.VoidLiteral node) {
        if (mark(node)) {
            super.visitVoidLiteral(node);
        }
    }

    @Override
    public void visitOperandOne(nodes.Operand node) {
        if (mark(node)) {
            super.visitOperandOne(node);
        }
    }
}
