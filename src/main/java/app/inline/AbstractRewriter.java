/*
 * Walks an expression tree and lets subclasses swap out child expressions as it goes. Most
 * non-empty visit methods pass a child to the abstract visitTerm, store the returned expression
 * back into the same field, and only then call accept on that field. This means the walk continues
 * into the replacement rather than the original. visitOperandList does the same for fields that
 * hold either one expression or a list of them. Node kinds with empty visit methods end the
 * descent at that node, and a few children are visited with accept but never passed to visitTerm.
 */
package app.inline;

import java.util.ListIterator;

import descriptor2.BoundText;
import descriptor2.ClassType;
import descriptor2.WildcardTerm;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PatternList;
import descriptor2.TermList;
import nodes.Grouping;
import nodes2.OwnedNode;
import app.layout.tree.ExpressionNode;
import app.tree.LoopNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;
import nodes.Assignment;
import nodes.BinaryNode;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.Expression;
import nodes.FloatLiteral;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.Label;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Marker;
import nodes.NamedNode;
import nodes.Operand;
import nodes.Reference;
import nodes.ScopeNode;
import nodes.TaggedNode;
import nodes.TernaryNode;
import nodes.TextNode;

import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;
import app.tree3.Jump;
import app.tree3.Conditional;
import app.tree3.Empty;


import syntax.tree.TaggedType;
import syntax.tree.TypeParam;
import syntax.tree.Wildcard;
import app.tree.BranchNode;
import app.tree.ClassNode;
import app.layout.tree.FragmentNode;
import app.tree3.Group;
import holder.BaseVisitor;
import app.tree5.Chain;

/**
 * Subclasses supply only visitTerm; every structural visit method here already does the
 * store-then-descend step, so a subclass that overrides one must repeat it or that child keeps its
 * old value.
 */
public abstract class AbstractRewriter extends BaseVisitor {

    /**
     * Returns the expression that takes the place of the argument in its parent's field. Many
     * callers call accept on the result without a null check, so a null return there ends in a
     * NullPointerException.
     */
    public abstract Expression visitTerm(Expression node);

    /**
     * A null input gives null. A list node is rewritten element by element in place, and the same
     * node is returned. A single node gives back the rewritten first element instead, so callers
     * must always assign the result back to the field. For example, a list [a, b] becomes
     * [visitTerm(a), visitTerm(b)] inside the original node.
     */
    public ExprNode visitOperandList(ExprNode node) {
        if (node == null) {
            return null;
        } else if (node.isList()) {
            // The ListIterator lets set replace the element most recently returned by next, so
            // each element is swapped in place without index bookkeeping.
            ListIterator<Expression> iterator = node.toList().listIterator();
            while (iterator.hasNext()) {
                Expression expression = visitTerm(iterator.next());
                iterator.set(expression);
            }
            return node;
        } else {
            // Here the wrapper node itself is not returned, so the caller's field ends up holding
            // the rewritten expression directly.
            return visitTerm(node.getFirst());
        }
    }

    @Override
    public void visitLabel(Label node) {
    }

    @Override
    public void visitTypeParam(TypeParam node) {
    }

    @Override
    public void visitWildcard(Wildcard node) {
    }

    @Override
    public void visitChoiceType(TaggedType node) {
        // The value is replaced before accept is called, so the walk visits the replacement;
        // calling accept first would walk the old subtree.
        node.value = visitTerm((Expression) node.value);
        ((Expression) node.value).accept(this);
    }

    @Override
    public void visitChoiceRef(TaggedType node) {
    }

    @Override
    public void visitUnary(NamedNode node) {
        // Same rewrite-then-descend order as visitChoiceType; the child must be non-null after
        // visitTerm.
        node.child = visitTerm(node.child);
        node.child.accept(this);
    }

    @Override
    public void visitGroup(Group group) {
    }

    @Override
    public void visitValue(nodes.ValueNode valueLiteral) {
    }

    @Override
    public void visitIntLiteral(IntLiteral intLiteral) {
    }

    @Override
    public void visitTernary(TernaryNode ternaryNode) {
        // All three children are replaced before any of them is visited, so the descent into left,
        // middle and right runs on an already updated node.
        ternaryNode.left = visitTerm(ternaryNode.left);
        ternaryNode.middle = visitTerm(ternaryNode.middle);
        ternaryNode.right = visitTerm(ternaryNode.right);
        ternaryNode.left.accept(this);
        ternaryNode.middle.accept(this);
        ternaryNode.right.accept(this);
    }

    @Override
    public void visitBlock(BinaryNode binaryNode) {
        // Both sides are rewritten first and then visited, left before right.
        binaryNode.left = visitTerm(binaryNode.left);
        binaryNode.right = visitTerm(binaryNode.right);
        binaryNode.left.accept(this);
        binaryNode.right.accept(this);
    }

    @Override
    public void visitWrapperNode(WrapperNode wrapperNode) {
    }

    @Override
    public void visitSequence(TextNode textNode) {
    }

    @Override
    public void visitWrapperTyped(Wrapper wrapper) {
        // The result is written to operand, and the next line visits whatever getChild returns
        // after that store.
        wrapper.operand = visitTerm(wrapper.getChild());
        wrapper.getChild().accept(this);
    }

    @Override
    public void visitOwned(OwnedNode ownedNode) {
    }

    @Override
    public void visitOperand(Operand expression) {
        // Both switch branches assign first, so for every kind the rewritten child lands in the
        // same field.
        Expression rewritten = visitTerm(expression.getChild());
        switch (expression.kind) {
            case 1:
                expression.first = rewritten;
                break;
            default:
                expression.first = rewritten;
        }
        expression.getChild().accept(this);
    }

    @Override
    public void visitOperandOne(Operand operand) {
    }

    @Override
    public void visitOperandKind(Operand operand) {
        // A null child is skipped entirely here, whereas visitOperand always calls visitTerm.
        if (operand.getChild() != null) {
            Expression rewritten = visitTerm(operand.getChild());
            switch (operand.kind) {
                case 1:
                    operand.first = rewritten;
                    break;
                default:
                    operand.first = rewritten;
            }
            operand.getChild().accept(this);
        }
    }

    @Override
    public void visitMarker(Marker marker) {
        // Nothing in the marker itself is rewritten; only its annotation is handed to walk.
        walk(marker.annotation);
    }

    @Override
    public void visitWrapper(Wrapper wrapper) {
    }

    @Override
    public void visitLambda(ScopeNode scopeNode) {
        // The scope is optional. When it is a single expression, visitOperandList returns a
        // different object, which replaces the scope field.
        if (scopeNode.scope != null) {
            scopeNode.scope = visitOperandList(scopeNode.scope);
            scopeNode.scope.accept(this);
        }
    }

    @Override
    public void visitClass(ClassNode classNode) {
        walk(classNode.info);
    }

    @Override
    public void visitVoidLiteral(VoidLiteral voidLiteral) {
    }

    @Override
    public void visitClass(ClassType classType) {
    }

    @Override
    public void visitLongLiteral(LongLiteral longLiteral) {
    }

    @Override
    public void visitFloatLiteral(FloatLiteral floatLiteral) {
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral doubleLiteral) {
    }

    @Override
    public void visitConditional(Conditional conditional) {
        // visitTerm is called before the null check, so it may receive null, and its result
        // decides whether the test is visited. The body is visited but never rewritten.
        conditional.test = visitTerm(conditional.test);
        if (conditional.test != null) {
            conditional.test.accept(this);
        }
        if (conditional.body != null) {
            conditional.body.accept(this);
        }
    }

    @Override
    public void visitStatement(TaggedNode taggedPair) {
        // Both sides are rewritten first, then visited left before right.
        taggedPair.left = visitTerm(taggedPair.left);
        taggedPair.right = visitTerm(taggedPair.right);
        taggedPair.left.accept(this);
        taggedPair.right.accept(this);
    }

    @Override
    public void visitCast(LeafNode leafNode) {
    }

    @Override
    public void visitAssignment(Assignment assignment) {
        // The target is rewritten first, but the receiver is visited before the target.
        assignment.target = visitTerm(assignment.target);
        if (assignment.receiver != null) {
            assignment.receiver = visitOperandList(assignment.receiver);
            assignment.receiver.accept(this);
        }
        assignment.target.accept(this);
    }

    @Override
    public void visitReference(Reference reference) {
        // The target must be non-null after rewriting.
        reference.target = visitTerm(reference.target);
        reference.target.accept(this);
    }

    @Override
    public void visitDeclaration(Declaration declaration) {
        // The owner is optional and is rewritten as an operand list only when present.
        if (declaration.owner != null) {
            declaration.owner = visitOperandList(declaration.owner);
            declaration.owner.accept(this);
        }
    }

    @Override
    public void visitGrouping(Grouping grouping) {
        if (grouping.inner != null) {
            grouping.inner = visitOperandList(grouping.inner);
            grouping.inner.accept(this);
        }
    }

    @Override
    public void visitInvocation(Invocation invocation) {
        // A missing target is skipped without calling visitTerm.
        if (invocation.target != null) {
            invocation.target = visitTerm(invocation.target);
            invocation.target.accept(this);
        }
    }

    @Override
    public void visitUnbounded(WildcardTerm logicalAnd) {
    }

    @Override
    public void visitIntersection(NegatedTerm negatedTerm) {
    }

    @Override
    public void visitWildcard(OptionalTerm optionalTerm) {
    }

    @Override
    public void visitBoundedType(TermList termList) {
    }

    @Override
    public void visitPatternList(PatternList patternList) {
    }

    @Override
    public void visitBound(BoundText boundText) {
    }

    @Override
    public void visitLeaf(app.tree3.Definition.Leaf caseLabel) {
        // The case label's source is rewritten and then visited.
        caseLabel.source = visitTerm(caseLabel.source);
        caseLabel.source.accept(this);
    }

    @Override
    public void visitBlank(app.tree3.Definition.Blank defaultLabel) {
    }

    @Override
    public void visitValue(app.tree3.Value statement) {
        statement.content = visitTerm(statement.content);
        statement.content.accept(this);
    }

    @Override
    public void visitRepeat(app.tree3.Repeat resultNode) {
        // The body is optional; when it is absent, nothing is visited.
        if (resultNode.body != null) {
            resultNode.body = visitTerm(resultNode.body);
            resultNode.body.accept(this);
        }
    }

    @Override
    public void visitWrapper(app.tree3.Wrapper loop) {
        // Only source is rewritten; inner is visited as it is, after source.
        loop.source = visitTerm(loop.source);
        loop.source.accept(this);
        if (loop.inner != null) {
            loop.inner.accept(this);
        }
    }

    @Override
    public void visitDispatch(app.tree3.Dispatch declaration) {
        // The target is visited unchanged and assumed non-null.
        declaration.target.accept(this);
    }

    @Override
    public void visitReference(app.tree3.Reference statement) {
        statement.target = visitTerm(statement.target);
        statement.target.accept(this);
    }

    @Override
    public void visitMarker(app.tree3.Marker statement) {
        statement.source = visitTerm(statement.source);
        statement.source.accept(this);
        if (statement.target != null) {
            statement.target.accept(this);
        }
    }

    @Override
    public void visitDefinition(app.tree3.Definition statement) {
        // The name is rewritten and visited first, then the clauses are walked without rewriting.
        statement.name = visitTerm(statement.name);
        statement.name.accept(this);
        walk(statement.clauses);
    }

    @Override
    public void visitFragment(FragmentNode fragment) {
        walk(fragment.info);
    }

    @Override
    public void visitBranch(BranchNode branchNode) {
        // The branch target is visited but not rewritten.
        if (branchNode.target != null) {
            branchNode.target.accept(this);
        }
    }

    @Override
    public void visitField(ClassNode.FieldNode member) {
        // desc is rewritten as an operand list; value is only visited.
        if (member.desc != null) {
            member.desc = visitOperandList(member.desc);
            member.desc.accept(this);
        }
        if (member.value != null) {
            member.value.accept(this);
        }
    }

    @Override
    public void visitAttribute(Group.Attribute resource) {
        // The owner is rewritten and assumed non-null afterwards.
        resource.owner = visitTerm(resource.owner);
        resource.owner.accept(this);
    }

    @Override
    public void visitMember(nodes2.NamedNode qualifier) {
        // The parent qualifier is optional and may be a list or a single expression.
        if (qualifier.parent != null) {
            qualifier.parent = visitOperandList(qualifier.parent);
            qualifier.parent.accept(this);
        }
    }

    @Override
    public void visitFragment(app.tree3.Fragment statement) {
        // The source is rewritten and visited; the optional target is visited without rewriting.
        statement.source = visitTerm(statement.source);
        statement.source.accept(this);
        if (statement.target != null) {
            statement.target.accept(this);
        }
    }

    @Override
    public void visitTag(Group.Tag handler) {
        // The handler's owner is visited only, not rewritten.
        if (handler.owner != null) {
            handler.owner.accept(this);
        }
    }

    @Override
    public void visitLabelled(app.tree3.Labelled holder) {
        // The body is visited unchanged and assumed non-null.
        holder.body.accept(this);
    }

    @Override
    public void visitCallback(VariableNode variable) {
        // The metadata is visited only when present.
        if (variable.meta != null) {
            variable.meta.accept(this);
        }
    }

    @Override
    public void visitExpression(ExpressionNode expressionNode) {
        // The metadata is visited first, then the declaration group is walked.
        if (expressionNode.meta != null) {
            expressionNode.meta.accept(this);
        }
        walk(expressionNode.declarationGroup);
    }

    @Override
    public void visitBranch(app.tree3.Branch statement) {
        // The visit order is source, then alternative, then inner; inner is assumed non-null.
        statement.source = visitTerm(statement.source);
        statement.source.accept(this);
        if (statement.alternative != null) {
            statement.alternative.accept(this);
        }
        statement.inner.accept(this);
    }

    @Override
    public void visitLoop(LoopNode loop) {
        walk(loop.info);
    }

    /**
     * The parts are visited in this fixed order: annotation, left, operand, right, scope. Only
     * left, operand and right are rewritten, and each is skipped when null.
     */
    @Override
    public void visitNote(Chain loop) {
        if (loop.annotation != null) {
            loop.annotation.accept(this);
        }
        if (loop.left != null) {
            loop.left = visitOperandList(loop.left);
            loop.left.accept(this);
        }
        if (loop.operand != null) {
            loop.operand = visitTerm(loop.operand);
            loop.operand.accept(this);
        }
        if (loop.right != null) {
            loop.right = visitOperandList(loop.right);
            loop.right.accept(this);
        }
        if (loop.scope != null) {
            loop.scope.accept(this);
        }
    }

    @Override
    public void visitReturn(Jump statement) {
        // Kind 0 holds the text lines of a method left as bytecode: there is no expression.
    }

    @Override
    public void visitAssignment(app.tree3.Assignment statement) {
        // The target is rewritten; the optional value is visited as it is.
        statement.target = visitTerm(statement.target);
        statement.target.accept(this);
        if (statement.value != null) {
            statement.value.accept(this);
        }
    }

    @Override
    public void visitRaw(app.tree3.Raw statement) {
        // The content is rewritten and assumed non-null afterwards.
        statement.content = visitTerm(statement.content);
        statement.content.accept(this);
    }

    @Override
    public void visitValue(app.tree.ValueNode section) {
        // The section's type is walked without rewriting.
        walk(section.type);
    }

    @Override
    public void visitModelDefinition(ModelDefinition definition) {
        // The definition's metadata is walked without rewriting.
        walk(definition.meta);
    }

    /**
     * These jump-like and empty statements have no-op visits, so the walk stops at them.
     */
    @Override
    public void visitBreak(Jump statement) {
    }

    @Override
    public void visitEmpty(Empty statement) {
    }

    @Override
    public void visitJump(Jump statement) {
    }

}
