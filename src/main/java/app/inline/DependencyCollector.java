/*
 * Walks a node graph through the visitor's double dispatch, following owner, target, parent,
 * annotation and child links down to OwnedNode leaves. Literal, label, cast, value, wrapper and
 * callback-free nodes end the walk at once. Each OwnedNode reached is added to visited; when
 * visited then holds every listener of the node it points to through owner, that node's root flag
 * is set. Nothing here clears visited, so one collector's earlier visits still count in later root
 * checks.
 */
package app.inline;

import holder.BaseVisitor;
import app.tree.ExprNode;
import app.tree.LinkNode;
import app.tree.BranchNode;
import app.tree5.ScopedNode;
import app.layout.tree.ExpressionNode;
import app.util7.ItemList;
import app.tree3.Definition;
import app.tree3.Group;
import nodes.BinaryNode;
import nodes.Binding;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.Label;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Marker;
import nodes.Operand;
import nodes.Reference;
import nodes.VoidLiteral;
import nodes.WrapperNode;
import nodes2.OwnedNode;
import typeflow.Node;

public class DependencyCollector extends BaseVisitor {

    @Override
    public void visitLabel(Label label) {
    }

    @Override
    public void visitMarker(Marker n) {
        // Only the annotation is followed; no other field of a marker is walked.
        walk(n.annotation);
    }

    @Override
    public void visitReference(Reference n) {
        n.target.accept(this);
    }

    @Override
    public void visitIntLiteral(IntLiteral literal) {
    }

    @Override
    public void visitDeclaration(Declaration n) {
        walk(n.owner);
        walk(n.annotation);
    }

    @Override
    public void visitInvocation(Invocation n) {
        walk(n.target);
    }

    @Override
    public void visitReport(ScopedNode n) {
        // The type is always visited, while parent is optional and skipped when null.
        n.type.accept(this);
        if (n.parent != null)
            n.parent.accept(this);
    }

    @Override
    public void visitExpr(ExprNode n) {
        if (n.owner != null)
            n.owner.accept(this);
    }

    @Override
    public void visitBranch(BranchNode n) {
        n.target.accept(this);
    }

    @Override
    public void visitCast(LeafNode leaf) {
    }

    @Override
    public void visitAttribute(Group.Attribute n) {
        n.owner.accept(this);
    }

    @Override
    public void visitOwned(OwnedNode n) {
        Node name = n.owner;
        // The node is added before the check so that it counts as one of its own owner's
        // listeners. Example: a variable with listeners {a, b}: visiting a leaves root unset, and
        // visiting b afterwards sets it.
        visited.add(n);
        // root is only ever set to true here, never cleared.
        if (visited.containsAll(name.listeners))
            name.root = true;
    }

    @Override
    public void visitGrouping(Grouping n) {
        walk(n.inner);
    }

    @Override
    public void visitBinding(Binding n) {
        n.target.accept(this);
    }

    @Override
    public void visitSingle(Definition.Single n) {
        n.owner.accept(this);
    }

    @Override
    public void visitBlock(BinaryNode n) {
        // Left is fully walked before right.
        n.left.accept(this);
        n.right.accept(this);
    }

    @Override
    public void visitTag(Group.Tag n) {
        if (n.owner != null)
            n.owner.accept(this);
    }

    @Override
    public void visitLink(LinkNode n) {
        if (n.owner != null)
            n.owner.accept(this);

        // Unlike owner, parent is dereferenced without a null check.
        n.parent.accept(this);
    }

    @Override
    public void visitFloatLiteral(FloatLiteral literal) {
    }

    @Override
    public void visitValue(nodes.ValueNode n) {
    }

    @Override
    public void visitExpression(ExpressionNode n) {
        // Context is optional; owner and meta are walked either way.
        if (n.context != null)
            n.context.accept(this);

        walk(n.owner);
        walk(n.meta);
    }

    @Override
    public void visitGroupItems(Definition.Group n) {
        n.owner.accept(this);
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral literal) {
    }

    @Override
    public void visitWrapperNode(WrapperNode n) {
    }

    @Override
    public void visitLongLiteral(LongLiteral literal) {
    }

    @Override
    public void visitVoidLiteral(VoidLiteral literal) {
    }

    @Override
    public void visitOperand(Operand n) {
        n.getChild().accept(this);
    }
    /**
     * Grows for the life of this collector and is read by every later OwnedNode visit.
     */
    public ItemList<OwnedNode> visited = new ItemList<>();
}
