/*
 * Finds an index in an expression tree in one of two ways, chosen by mode. In mode 0 most node
 * kinds from the nodes package store their own index and stop. Structural elements pass control to
 * just one of their parts, so the walk follows a single path to the first indexed node. In mode 1
 * all children are walked, only owned nodes change the result, and their minimum index is kept.
 * Callers construct the visitor with a mode, run it over the tree, read getResult, and call
 * resetResult before reuse.
 */
package app.inline;

import app.tree.BranchNode;

import app.tree3.Branch;
import app.tree3.Conditional;
import app.tree3.Definition;
import app.tree3.Element;
import app.tree3.Fragment;
import app.tree3.Group;
import app.tree3.Raw;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Value;

import app.tree5.Chain;
import app.tree5.ScopedNode;

import app.util7.ItemList;

import descriptor2.ClassType;
import descriptor2.EmptyTerm;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PrimitiveType;
import descriptor2.TermList;
import descriptor2.WildcardTerm;

import holder.BaseVisitor;

import nodes.Assignment;
import nodes.Binding;
import nodes.BinaryNode;
import nodes.BoolNode;
import nodes.NullLiteral;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Marker;
import nodes.NamedNode;
import nodes.Operand;
import nodes.Reference;
import nodes.TaggedNode;
import nodes.Template;
import nodes.TernaryNode;
import nodes.TextNode;

import nodes.ValueNode;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;

import nodes2.OwnedNode;

import java.util.Iterator;

public class MinIndexVisitor extends BaseVisitor {

    // Mode 0 records the first index found (-1 while none); mode 1 keeps the smallest index seen.
    public int result = Integer.MAX_VALUE;
    /**
     * Any value other than 0 or 1 starts at -1 like mode 0. It takes the walking branches like
     * mode 1, because those test mode != 0, and it also enters type terms, because those tests are
     * mode == 1.
     */
    public final int mode;

    /**
     * In mode 1 the result starts at Integer.MAX_VALUE, so any smaller owned index replaces it.
     * Every other mode starts at -1, the "nothing yet" marker that visitSequence tests.
     */
    public MinIndexVisitor(int mode) {
        this.mode = mode;
        if (mode != 1) {
            result = -1;
            return;
        }
    }

    /**
     * Pattern shared by the index-bearing visits below: mode 0 takes this node's index and does
     * not descend, and other modes let BaseVisitor walk the node so owned nodes beneath reach
     * visitOwned.
     */
    @Override
    public void visitDeclaration(Declaration node) {
        if (mode != 0) {
            super.visitDeclaration(node);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitMarker(Marker node) {
        if (mode != 0) {
            super.visitMarker(node);
            return;
        }
        result = node.index;
    }

    /**
     * -1 after a mode-0 walk means no indexed node was reached. Integer.MAX_VALUE after a mode-1
     * walk means no owned node was seen.
     */
    public int getResult() {
        return result;
    }

    @Override
    public void visitWrapperTyped(Wrapper node) {
        if (mode != 0) {
            super.visitWrapperTyped(node);
            return;
        }
        result = node.index;
    }

    /**
     * Restores the starting value: Integer.MAX_VALUE in mode 1 and -1 in every other mode.
     */
    public void resetResult() {
        result = mode == 1 ? Integer.MAX_VALUE : -1;
    }

    @Override
    public void visitInvocation(Invocation node) {
        if (mode != 0) {
            super.visitInvocation(node);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitWrapper(Wrapper node) {
        if (mode != 0) {
            super.visitWrapper(node);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitBlock(BinaryNode node) {
        if (mode != 0) {
            super.visitBlock(node);
            return;
        }
        result = node.index;
    }

    /**
     * In mode 1 this node is a leaf: nothing inside it is walked, so it cannot contribute to the
     * minimum.
     */
    @Override
    public void visitSequence(TextNode node) {
        if (mode != 0) {
            return;
        }
        result = node.index;
    }

    /**
     * Mode 1 walks the inner term directly instead of using the base walk.
     */
    @Override
    public void visitWrapperNode(WrapperNode node) {
        if (mode != 0) {
            node.inner.acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitOperandKind(Operand node) {
        if (mode != 0) {
            super.visitOperandKind(node);
            return;
        }
        result = node.index;
    }

    /**
     * Mode 1 walks left, middle and right in that order, and all three must be non-null.
     */
    @Override
    public void visitTernary(TernaryNode node) {
        if (mode != 0) {
            node.left.accept(this);
            node.middle.accept(this);
            node.right.accept(this);
            return;
        }
        result = node.index;
    }

    /**
     * In mode 1 this node is a leaf. Mode 0 reads the index through a cast to nodes.BaseNode, so
     * the node must be one.
     */
    @Override
    public void visitBool(BoolNode node) {
        if (mode != 0) {
            return;
        }
        result = ((nodes.BaseNode) node).index;
    }

    @Override
    public void visitIntLiteral(IntLiteral node) {
        if (mode != 0) {
            return;
        }
        result = node.index;
    }

    /**
     * Mode 1 follows only the binding target.
     */
    @Override
    public void visitBinding(Binding node) {
        if (mode != 0) {
            node.target.accept(this);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitReference(Reference node) {
        if (mode != 0) {
            super.visitReference(node);
            return;
        }
        result = node.index;
    }

    /**
     * Mode 1 walks the resolved term, which must be non-null.
     */
    @Override
    public void visitValue(ValueNode node) {
        if (mode != 0) {
            node.resolved.acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    /**
     * Mode 1 walks the literal's type term, as the float, void and double literal visits also do.
     */
    @Override
    public void visitLongLiteral(LongLiteral node) {
        if (mode != 0) {
            node.type.acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitFloatLiteral(FloatLiteral node) {
        if (mode != 0) {
            node.type.acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitStatement(TaggedNode node) {
        if (mode != 0) {
            node.left.accept(this);
            node.right.accept(this);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitVoidLiteral(VoidLiteral node) {
        if (mode != 0) {
            node.type.acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral node) {
        if (mode != 0) {
            node.type.acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    /**
     * Same as the other literals, except that the type is obtained through the type() method.
     */
    @Override
    public void visitNull(NullLiteral node) {
        if (mode != 0) {
            node.type().acceptVisitor(this);
            return;
        }
        result = node.index;
    }

    /**
     * Only mode 1 stays out of type terms; other modes look through to the inner term.
     */
    @Override
    public void visitWildcard(OptionalTerm term) {
        if (mode == 1) {
            return;
        }
        term.inner.acceptVisitor(this);
    }

    /**
     * Same mode-1 cut-off as visitWildcard.
     */
    @Override
    public void visitIntersection(NegatedTerm term) {
        if (mode == 1) {
            return;
        }
        term.inner.acceptVisitor(this);
    }

    /**
     * Mode 1 skips bounded types, and other modes use the base walk.
     */
    @Override
    public void visitBoundedType(TermList term) {
        if (mode == 1) {
            return;
        }
        super.visitBoundedType(term);
    }

    /**
     * Array type terms are leaves in every mode.
     */
    @Override
    public void visitArrayType(EmptyTerm term) {
    }

    /**
     * Outside mode 1, only the type argument is handed to walk.
     */
    @Override
    public void visitClass(ClassType term) {
        if (mode == 1) {
            return;
        }
        walk(term.typeArgument);
    }

    /**
     * Type variables are leaves in every mode.
     */
    @Override
    public void visitTypeVariable(Literal term) {
    }

    /**
     * Unbounded wildcards are leaves in every mode.
     */
    @Override
    public void visitUnbounded(WildcardTerm term) {
    }

    /**
     * Same mode-1 cut-off as the other type terms.
     */
    @Override
    public void visitInnerClass(descriptor2.Group term) {
        if (mode == 1) {
            return;
        }
        super.visitInnerClass(term);
    }

    /**
     * Primitive types are leaves in every mode.
     */
    @Override
    public void visitPrimitive(PrimitiveType term) {
    }

    /**
     * Both branches walk only the target, so the mode has no effect here.
     */
    @Override
    public void visitReference(app.tree3.Reference node) {
        if (mode != 0) {
            node.target.accept(this);
            return;
        }
        node.target.accept(this);
    }

    /**
     * Mode 0 follows the source when it is present and the target only otherwise, which keeps the
     * search on a single path. Mode 1 walks the source, which must be non-null, and then a
     * non-null target.
     */
    @Override
    public void visitMarker(app.tree3.Marker node) {
        if (mode != 0) {
            node.source.accept(this);
            Element target = node.target;
            if (target != null) {
                target.accept(this);
                return;
            }
            return;
        }
        ExprNode source = node.source;
        if (source != null) {
            source.accept(this);
            return;
        }
        Element target2 = node.target;
        if (target2 != null) {
            target2.accept(this);
        }
    }

    /**
     * Mode 0 follows only the source. Mode 1 also walks a non-null inner element after it.
     */
    @Override
    public void visitWrapper(app.tree3.Wrapper node) {
        if (mode != 0) {
            node.source.accept(this);
            Element inner = node.inner;
            if (inner != null) {
                inner.accept(this);
                return;
            }
            return;
        }
        node.source.accept(this);
    }

    /**
     * Mode 0 walks the tags list whenever it exists and falls back to the head only when tags is
     * null, so an empty non-null list leaves the head unvisited. Mode 1 walks tags, head,
     * attributes and a non-null tail, in that order.
     */
    @Override
    public void visitGroup(Group node) {
        if (mode != 0) {
            walk(node.tags);
            node.head.accept(this);
            walk(node.attributes);
            Element tail = node.tail;
            if (tail != null) {
                tail.accept(this);
                return;
            }
            return;
        }
        ItemList<Group.Attribute> tags = node.tags;
        if (tags != null) {
            walk(tags);
        } else {
            node.head.accept(this);
        }
    }

    /**
     * Mode 0 searches only the name; other modes use the base walk.
     */
    @Override
    public void visitDefinition(Definition node) {
        if (mode != 0) {
            super.visitDefinition(node);
            return;
        }
        node.name.accept(this);
    }

    /**
     * Mode 1 walks the node held in owner.
     */
    @Override
    public void visitCast(LeafNode node) {
        if (mode != 0) {
            node.owner.accept(this);
            return;
        }
        result = node.index;
    }

    /**
     * Mode 0 searches only the type. Mode 1 visits scope, type and a non-null parent, in that
     * order.
     */
    @Override
    public void visitReport(ScopedNode node) {
        if (mode != 0) {
            node.scope.acceptVisitor(this);
            node.type.accept(this);
            Element parent = node.parent;
            if (parent != null) {
                parent.accept(this);
                return;
            }
            return;
        }
        node.type.accept(this);
    }

    /**
     * Mode 0 searches only the target. Mode 1 also walks a non-null value after it.
     */
    @Override
    public void visitAssignment(app.tree3.Assignment node) {
        if (mode != 0) {
            node.target.accept(this);
            ExprNode value = node.value;
            if (value != null) {
                value.accept(this);
                return;
            }
            return;
        }
        node.target.accept(this);
    }

    /**
     * Mode 1 visits the source, then passes parent to walk.
     */
    @Override
    public void visitMember(nodes2.NamedNode node) {
        if (mode != 0) {
            node.source.accept(this);
            walk(node.parent);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitUnary(NamedNode node) {
        if (mode != 0) {
            node.child.accept(this);
            return;
        }
        result = node.index;
    }

    /**
     * Unlike the other nodes-package visits, mode 0 does not take this node's index but searches
     * its target. Mode 1 walks the target, then the resolved type and the receiver when each is
     * present.
     */
    @Override
    public void visitAssignment(Assignment node) {
        if (mode != 0) {
            node.target.accept(this);
            descriptor2.Term type = node.resolved;
            if (type != null) {
                type.acceptVisitor(this);
            }
            ExprNode right = node.receiver;
            if (right != null) {
                right.accept(this);
            }
            return;
        }
        node.target.accept(this);
    }

    /**
     * In mode 1 this is the only visit that changes the result. Mode 0 stores the index read
     * through nodes.BaseNode, like the other node visits.
     */
    @Override
    public void visitOwned(OwnedNode node) {
        if (mode != 0) {
            // Minimum tracking. For example, variable indexes 7, 3 and 5 leave result at 3.
            int i = node.index;
            if (result > i) {
                result = i;
                return;
            }
            return;
        }
        result = ((nodes.BaseNode) node).index;
    }

    /**
     * Mode 0 follows only the source; other modes use the base walk.
     */
    @Override
    public void visitBranch(Branch node) {
        if (mode != 0) {
            super.visitBranch(node);
            return;
        }
        node.source.accept(this);
    }

    /**
     * Mode 0 tries the body first and looks at the test only when the body is null. So a
     * conditional with both parts yields whatever its body yields. Mode 1 walks the test, then the
     * body.
     */
    @Override
    public void visitConditional(Conditional node) {
        if (mode != 0) {
            ExprNode test = node.test;
            if (test != null) {
                test.accept(this);
            }
            Element body = node.body;
            if (body != null) {
                body.accept(this);
                return;
            }
            return;
        }
        Element body2 = node.body;
        if (body2 != null) {
            body2.accept(this);
            return;
        }
        ExprNode test2 = node.test;
        if (test2 != null) {
            test2.accept(this);
        }
    }

    /**
     * Both branches walk the body, so the mode has no effect here.
     */
    @Override
    public void visitRepeat(Repeat node) {
        if (mode != 0) {
            node.body.accept(this);
            return;
        }
        node.body.accept(this);
    }

    /**
     * Mode 0 follows only the source. Mode 1 also walks a non-null target.
     */
    @Override
    public void visitFragment(Fragment node) {
        if (mode != 0) {
            node.source.accept(this);
            Element element = node.target;
            if (element != null) {
                element.accept(this);
                return;
            }
            return;
        }
        node.source.accept(this);
    }

    /**
     * The content is walked the same way in every mode.
     */
    @Override
    public void visitValue(Value node) {
        if (mode != 0) {
            node.content.accept(this);
            return;
        }
        node.content.accept(this);
    }

    /**
     * The content is walked the same way in every mode.
     */
    @Override
    public void visitRaw(Raw node) {
        if (mode != 0) {
            node.content.accept(this);
            return;
        }
        node.content.accept(this);
    }

    /**
     * Mode 1 hands the whole sequence to walk.
     */
    @Override
    public void visitSequence(Sequence node) {
        if (mode != 0) {
            walk(node);
            return;
        }
        // An index found earlier in the walk is kept, and the sequence is not entered at all.
        if (result != -1) {
            return;
        }
        // Stop at the first element that yields an index.
        Iterator<app.tree3.Node> it = node.iterator();
        // For example, if the first element leaves result at -1 and the second sets it to 4, the
        // loop exits before the third, so result stays 4. An empty sequence leaves -1.
        do {
            if (!it.hasNext()) {
                return;
            }
            it.next().accept(this);
        } while (result == -1);
    }

    /**
     * Mode 1 visits annotation, left, operand, right and scope, in that order, each only when
     * non-null. Mode 0 never visits the annotation.
     */
    @Override
    public void visitNote(Chain node) {
        if (mode != 0) {
            BranchNode branchNode = node.annotation;
            if (branchNode != null) {
                branchNode.accept(this);
            }
            ExprNode exprNode = node.left;
            if (exprNode != null) {
                exprNode.accept(this);
            }
            ExprNode exprNode2 = node.operand;
            if (exprNode2 != null) {
                exprNode2.accept(this);
            }
            ExprNode exprNode3 = node.right;
            if (exprNode3 != null) {
                exprNode3.accept(this);
            }
            Element element = node.scope;
            if (element != null) {
                element.accept(this);
                return;
            }
            return;
        }
        ExprNode exprNode4 = node.left;
        // Mode 0 picks the first non-null of left, operand and right and visits only that one. For
        // example, with left null and operand set, right is not visited. The scope is tried only
        // when all three are null.
        if (exprNode4 != null || (exprNode4 = node.operand) != null || (exprNode4 = node.right) != null) {
            exprNode4.accept(this);
            return;
        }
        Element element2 = node.scope;
        if (element2 != null) {
            element2.accept(this);
        }
    }

    /**
     * Same index-or-walk pattern as visitDeclaration, which the operandOne, template and grouping
     * visits below also follow.
     */
    @Override
    public void visitOperand(Operand node) {
        if (mode != 0) {
            super.visitOperand(node);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitOperandOne(Operand node) {
        if (mode != 0) {
            super.visitOperandOne(node);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitTemplate(Template node) {
        if (mode != 0) {
            super.visitTemplate(node);
            return;
        }
        result = node.index;
    }

    @Override
    public void visitGrouping(Grouping node) {
        if (mode != 0) {
            super.visitGrouping(node);
            return;
        }
        result = node.index;
    }
}
