/*
 * Visits a statement or expression tree to fill three values that isTrivial compares. Expression
 * visitors either store their own index in maxDepth or follow a single trailing child, such as the
 * right operand or the last list element, so maxDepth ends on the last node reached. Most
 * statement visitors visit their parts first and then set depth from depth() of their leading
 * expression and kind to 1 or 2. Because the outer statement writes last, the values left behind
 * are its own. For lists, visitElements keeps the first element's depth and the last element's
 * maxDepth.
 */
package codegen;

import app.tree3.Fragment;
import app.tree3.Element;
import app.tree3.Group;
import app.tree3.Raw;
import app.tree3.Marker;
import app.tree5.Chain;
import app.tree5.ScopedNode;

import nodes.NamedNode;
import nodes.Declaration;
import nodes.Label;
import nodes2.OwnedNode;

import holder.BaseVisitor;

import nodes.Assignment;
import nodes.BaseNode;
import nodes.BinaryNode;
import nodes.Binding;
import nodes.BoolNode;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Operand;
import nodes.Reference;
import nodes.ScopeNode;
import nodes.TaggedNode;
import nodes.Template;
import nodes.TernaryNode;
import nodes.TextNode;
import nodes.ValueNode;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;

import app.tree3.Branch;
import app.tree3.Conditional;
import app.tree3.Dispatch;
import app.tree3.Jump;
import app.tree3.Labelled;
import app.tree3.Repeat;
import app.tree3.Value;

import java.util.List;

public class StackSizeCalculator extends BaseVisitor {
    /**
     * Taken from depth() of a statement's leading expression, or 0 for empty lists, Labelled and
     * Dispatch.
     */
    public int depth;
    /**
     * 1 for single statements, 2 for compound ones, or the element count when visitElements sees
     * more than one.
     */
    public int kind;
    /**
     * Index of the last node reached; visitMember adds 1 when a source is present.
     */
    public int maxDepth;

    @Override
    public void visitMarker(nodes.Marker node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitStatement(TaggedNode node) {
        // Only the right side is followed because maxDepth tracks the trailing node; the left side
        // is not visited.
        node.right.accept(this);
    }

    @Override
    public void visitAssignment(Assignment statement) {
        ExprNode receiver = statement.receiver;
        // Without a receiver, the assignment's own index ends the chain.
        if (receiver == null) {
            this.maxDepth = statement.index;
        } else {
            receiver.accept(this);
        }
    }

    @Override
    public void visitConditional(Conditional node) {
        // depth is assigned before the children run, so a body whose visitor sets depth replaces
        // this value; kind is still set last.
        this.depth = node.test.depth();
        // The test is visited before the body, so maxDepth ends on the body as in the Branch,
        // Guarded and Locked visitors.
        node.test.accept(this);
        Element node2 = node.body;
        if (node2 != null) {
            node2.accept(this);
        }
        this.kind = 2;
    }

    @Override
    public void visitDeclaration(Declaration node) {
        // With no owner, the declaration's own index is used; otherwise the owner decides.
        if (node.owner == null) {
            this.maxDepth = node.index;
        } else {
            node.owner.accept(this);
        }
    }

    @Override
    public void visitReference(Reference node) {
        node.target.accept(this);
    }

    @Override
    public void visitRaw(Raw statement) {
        // The child runs first, so the depth and kind written next belong to the Raw itself.
        statement.content.accept(this);
        this.depth = statement.content.depth();
        this.kind = 1;
    }

    @Override
    public void visitOperandKind(Operand operand) {
        this.maxDepth = operand.index;
    }

    @Override
    public void visitBool(BoolNode node) {
        this.maxDepth = ((BaseNode) node).index;
    }

    @Override
    public void visitInvocation(Invocation invocation) {
        this.maxDepth = invocation.index;
    }

    @Override
    public void visitReference(app.tree3.Reference statement) {
        statement.target.accept(this);
        // Same order as visitRaw: visit the target, then take its depth.
        this.depth = statement.target.depth();
        this.kind = 1;
    }

    @Override
    public void visitWrapperTyped(Wrapper wrapper) {
        this.maxDepth = wrapper.index;
    }

    @Override
    public void visitWrapperNode(WrapperNode node) {
        node.inner.accept(this);
    }

    @Override
    public void visitOwned(OwnedNode ownedNode) {
        this.maxDepth = ownedNode.index;
    }

    @Override
    public void visitGrouping(Grouping node) {
        // An empty inner expression falls back to the grouping's own index.
        ExprNode attributes = node.inner;
        if (attributes == null) {
            this.maxDepth = node.index;
        } else {
            attributes.accept(this);
        }
    }

    @Override
    public void visitBinding(Binding binding) {
        this.maxDepth = binding.index;
    }

    @Override
    public void visitBlock(BinaryNode binary) {
        binary.right.accept(this);
    }

    @Override
    public void visitFloatLiteral(FloatLiteral node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitValue(ValueNode node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitSequence(TextNode node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitTernary(TernaryNode node) {
        // Only the last operand is followed, consistent with the trailing-node rule.
        node.right.accept(this);
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitTemplate(Template node) {
        // With no context, maxDepth keeps whatever an earlier visit left.
        Element context = node.context;
        if (context != null) {
            context.accept(this);
        }
    }

    @Override
    public void visitLabel(Label node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitLongLiteral(LongLiteral node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitVoidLiteral(VoidLiteral node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitRepeat(Repeat node) {
        node.body.accept(this);
        this.depth = node.body.depth();
        this.kind = 1;
    }

    @Override
    public void visitValue(Value statement) {
        statement.content.accept(this);
        this.depth = statement.content.depth();
        this.kind = 1;
    }

    @Override
    public void visitAssignment(app.tree3.Assignment statement) {
        // The value is visited after the target, so when present it sets maxDepth, while depth
        // still comes from the target.
        statement.target.accept(this);
        ExprNode label = statement.value;
        if (label != null) {
            label.accept(this);
        }
        this.depth = statement.target.depth();
        this.kind = 1;
    }

    @Override
    public void visitFragment(Fragment statement) {
        ExprNode node = statement.source;
        // The source always exists; the optional target is visited afterwards and so decides
        // maxDepth when present.
        node.accept(this);
        Element node2 = statement.target;
        if (node2 != null) {
            node2.accept(this);
        }
        this.depth = statement.source.depth();
        this.kind = 2;
    }

    @Override
    public void visitBranch(Branch statement) {
        ExprNode node = statement.source;
        node.accept(this);
        Element node2 = statement.inner;
        if (node2 != null) {
            node2.accept(this);
        }
        this.depth = statement.source.depth();
        this.kind = 2;
    }

    @Override
    public void visitWrapper(app.tree3.Wrapper statement) {
        ExprNode node = statement.source;
        node.accept(this);
        Element node2 = statement.inner;
        if (node2 != null) {
            node2.accept(this);
        }
        this.depth = statement.source.depth();
        this.kind = 2;
    }

    @Override
    public void visitMarker(Marker statement) {
        ExprNode node = statement.source;
        node.accept(this);
        Element node2 = statement.target;
        if (node2 != null) {
            node2.accept(this);
        }
        this.depth = statement.source.depth();
        this.kind = 2;
    }

    @Override
    public void visitDefinition(app.tree3.Definition statement) {
        statement.name.accept(this);
        // For two or more clauses, visitElements sets kind to the count and depth to the first
        // clause's depth, but both are overwritten just below.
        visitElements(statement.clauses);
        this.depth = statement.name.depth();
        this.kind = 2;
    }

    @Override
    public void visitReport(ScopedNode statement) {
        statement.type.accept(this);
        statement.parent.accept(this);
        this.depth = statement.type.depth();
        this.kind = 2;
    }

    @Override
    public void visitNote(Chain section) {
        // A non-null scope wins; otherwise the first non-null of right, operand and left is
        // visited, and with all three null maxDepth becomes 0.
        Element body = section.scope;
        if (body != null) {
            body.accept(this);
        } else {
            ExprNode last = section.right;
            if (last == null) {
                last = section.operand;
                if (last == null) {
                    last = section.left;
                    if (last == null) {
                        this.maxDepth = 0;
                    } else {
                        last.accept(this);
                    }
                } else {
                    last.accept(this);
                }
            } else {
                last.accept(this);
            }
        }
        nodes.Expression middle = section.operand;
        // Without an operand, depth copies maxDepth; with one, e.g. right null and operand X, X is
        // visited and depth becomes X.depth().
        this.depth = middle != null ? middle.depth() : this.maxDepth;
        this.kind = 2;
    }

    @Override
    public void visitLabelled(Labelled statement) {
        // Zeroed first so an empty body leaves both values at 0; a body that sets them overrides
        // this.
        this.maxDepth = 0;
        this.depth = 0;
        app.tree3.Node body = statement.body;
        if (body != null) {
            body.accept(this);
        }
        this.kind = 1;
    }

    @Override
    public void visitDispatch(Dispatch node) {
        // With depth 0 and kind 1, isTrivial always returns true after a dispatch.
        this.maxDepth = 0;
        this.depth = 0;
        this.kind = 1;
    }

    @Override
    public void visitJump(Jump definition) {
        // depth and maxDepth come from whatever walking the target sets; only kind is fixed here.
        walk(definition.target);
        this.kind = 1;
    }

    public void visitNodes(List<? extends ExprNode> args) {
        // Only the last argument is visited; an empty list sets maxDepth to 0.
        int size = args.size();
        if (size == 0) {
            this.maxDepth = 0;
        } else {
            args.get(size - 1).accept(this);
        }
    }

    public void visitElements(List<? extends app.tree3.Node> list) {
        int size = list.size();
        if (size == 0) {
            this.maxDepth = 0;
            this.depth = 0;
        } else if (size == 1) {
            // A single element leaves its own depth, maxDepth and kind as they are.
            list.get(0).accept(this);
        } else {
            // For three elements, the first is visited and its depth saved, the last sets
            // maxDepth, the middle is skipped, depth is restored and kind becomes 3.
            list.get(0).accept(this);
            int depth1 = this.depth;
            list.get(size - 1).accept(this);
            this.depth = depth1;
            this.kind = size;
        }
    }

    public void visitTags(List<? extends app.tree3.Node> list) {
        // A null list is treated like an empty one.
        if (list == null) {
            this.maxDepth = 0;
            this.depth = 0;
            return;
        }
        visitElements(list);
    }

    @Override
    public void visitGroup(Group statement) {
        statement.head.accept(this);
        // The head's depth is saved because the attributes and tail overwrite it.
        int depth1 = this.depth;
        visitTags(statement.attributes);
        Element node = statement.tail;
        if (node != null) {
            node.accept(this);
        }
        this.depth = depth1;
        this.kind = 2;
    }

    @Override
    public void visitTag(Group.Tag tag) {
        Element owner = tag.owner;
        if (owner != null) {
            owner.accept(this);
        }
    }

    @Override
    public void visitUnary(NamedNode named) {
        ExprNode child = named.child;
        if (child == null) {
            this.maxDepth = named.index;
        } else {
            child.accept(this);
        }
    }

    @Override
    public void visitCast(LeafNode node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitWrapper(Wrapper wrapper) {
        this.maxDepth = wrapper.index;
    }

    @Override
    public void visitIntLiteral(IntLiteral node) {
        this.maxDepth = node.index;
    }

    @Override
    public void visitMember(nodes2.NamedNode node) {
        int index;
        if (node.source == null) {
            ExprNode children = node.parent;
            if (children != null) {
                children.accept(this);
                return;
            }
            index = node.index;
        } else {
            // With a source, one more than the member's index is used, e.g. index 4 gives 5;
            // without one, a non-null parent decides instead.
            index = node.index + 1;
        }
        this.maxDepth = index;
    }

    @Override
    public void visitLambda(ScopeNode node) {
        ExprNode scope = node.scope;
        // An empty scope falls back to the node's own index.
        if (scope == null) {
            this.maxDepth = node.index;
        } else {
            scope.accept(this);
        }
    }

    @Override
    public void visitOperand(Operand operand) {
        operand.getChild().accept(this);
    }

    @Override
    public void visitOperandOne(Operand operand) {
        this.maxDepth = operand.index;
    }

    public boolean isTrivial() {
        int i = this.depth;
        // With depth 3 and maxDepth 3 the result is true; with depth 0 it depends on kind, so kind
        // 1 gives true and kind 2 gives false.
        return i > 0 ? i == this.maxDepth : this.kind <= 1;
    }
}
