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
import loop.ConditionLoop;
import loop.ForLoop;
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
import nodes.Qualifier;
import nodes.Reference;
import nodes.ScopeNode;
import nodes.TaggedPair;
import nodes.TernaryNode;
import nodes.TextNode;

import nodes.ValueLiteral;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;
import statement.AssertStatement;
import app.tree3.Jump;
import statement.ChoiceStatement;
import app.tree3.Conditional;
import statement.ContinueStatement;
import statement.DoStatement;
import app.tree3.Empty;
import statement.ExprStatement;


import statement.SwitchStatement;
import statement.SyncStatement;
import statement.ThrowStatement;
import statement.TryStatement;
import statement.ValueStatement;
import statement.WhileStatement;
import syntax.tree.TaggedType;
import syntax.tree.TypeParam;
import syntax.tree.Wildcard;
import app.tree.BranchNode;
import app.tree.ClassNode;
import app.layout.tree.FragmentNode;
import app.tree3.Group;
import tree.HolderNode;
import tree.LocalDeclaration;
import tree.ResultNode;
import tree.SectionNode;
import holder.BaseVisitor;

/**
 * Base for tree passes that may replace expressions. Each child slot is first passed through
 * visitNode and the result stored back, and only then is the stored node traversed. Descent
 * therefore always walks the replacement, never the node it replaced.
 */
public abstract class AbstractRewriter extends BaseVisitor {

    /**
     * Returns the expression to put in place of the given one. Returning the argument leaves the
     * slot as it was. Some callers pass a possibly null child, so implementations must accept
     * null.
     */
    public abstract Expression visitTerm(Expression node);

    /**
     * Null stays null. A list node keeps its identity and has its elements replaced in place. A
     * single-element node is not kept; the rewritten element is returned instead, so callers must
     * store the result back.
     */
    public ExprNode visitOperandList(ExprNode node) {
        if (node == null) {
            return null;
        } else if (node.isList()) {
            ListIterator<Expression> iterator = node.toList().listIterator();
            while (iterator.hasNext()) {
                Expression expression = visitTerm(iterator.next());
                // The ListIterator set call swaps the element without rebuilding the list, so the
                // node's other state is untouched.
                iterator.set(expression);
            }
            return node;
        } else {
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
    public void visitTaggedType(TaggedType node) {
        // Rewrite, then visit the stored result so the traversal follows the new node.
        node.value = visitTerm((Expression) node.value);
        node.value.accept(this);
    }

    @Override
    public void visitTaggedTypeEmpty(TaggedType node) {
    }

    @Override
    public void visitUnary(NamedNode node) {
        node.child = visitTerm(node.child);
        node.child.accept(this);
    }

    @Override
    public void visitGroup(Group group) {
    }

    @Override
    public void visitValueLiteral(ValueLiteral valueLiteral) {
    }

    @Override
    public void visitIntLiteral(IntLiteral intLiteral) {
    }

    @Override
    public void visitTernary(TernaryNode ternaryNode) {
        // All three branches are replaced before any is traversed, so a rewrite of one branch
        // cannot be undone by the traversal of another.
        ternaryNode.left = visitTerm(ternaryNode.left);
        ternaryNode.middle = visitTerm(ternaryNode.middle);
        ternaryNode.right = visitTerm(ternaryNode.right);
        ternaryNode.left.accept(this);
        ternaryNode.middle.accept(this);
        ternaryNode.right.accept(this);
    }

    @Override
    public void visitBlock(BinaryNode binaryNode) {
        // Both operands are replaced first, then traversed left to right.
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
    public void visitWrapper(Wrapper wrapper) {
        wrapper.operand = visitTerm(wrapper.getChild());
        wrapper.getChild().accept(this);
    }

    @Override
    public void visitOwned(OwnedNode ownedNode) {
    }

    @Override
    public void visitOperand(Operand expression) {
        Expression rewritten = visitTerm(expression.getChild());
        switch (expression.kind) {
            case 1:
                expression.first = rewritten;
                break;
            default:
                expression.first = rewritten;
        }
        // Traversal reads the child back through getChild, after the rewritten value was written
        // to first.
        expression.getChild().accept(this);
    }

    @Override
    public void visitOperandValue(Operand operand) {
    }

    @Override
    public void visitOperandNullable(Operand operand) {
        // A missing child is allowed here: nothing is rewritten and nothing is visited.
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
        walk(marker.annotation);
    }

    @Override
    public void visitWrappedEmpty(Wrapper wrapper) {
    }

    @Override
    public void visitLambda(ScopeNode scopeNode) {
        if (scopeNode.scope != null) {
            // The list form is used because scope may hold one or several expressions. The node
            // returned may differ from the one passed in.
            scopeNode.scope = visitOperandList(scopeNode.scope);
            scopeNode.scope.accept(this);
        }
    }

    @Override
    public void visitClass(ClassNode classNode) {
        walk(classNode.body);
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
        // test goes through visitNode before the null check, so visitNode must handle a null
        // condition. A null result is simply not traversed.
        conditional.test = visitTerm(conditional.test);
        if (conditional.test != null) {
            conditional.test.accept(this);
        }
        if (conditional.body != null) {
            conditional.body.acceptStatement(this);
        }
    }

    @Override
    public void visitStatement(TaggedPair taggedPair) {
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
        // The value is replaced first. The receiver is then rewritten and traversed before the
        // value is, so the traversal order differs from the rewrite order.
        assignment.value = visitTerm(assignment.value);
        if (assignment.receiver != null) {
            assignment.receiver = visitOperandList(assignment.receiver);
            assignment.receiver.accept(this);
        }
        assignment.value.accept(this);
    }

    @Override
    public void visitReference(Reference reference) {
        reference.target = visitTerm(reference.target);
        reference.target.accept(this);
    }

    @Override
    public void visitDeclaration(Declaration declaration) {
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
    public void visitCaseLabel(SwitchStatement.CaseLabel caseLabel) {
        caseLabel.value = visitTerm(caseLabel.value);
        caseLabel.value.accept(this);
    }

    @Override
    public void visitDefaultLabel(SwitchStatement.DefaultLabel defaultLabel) {
    }

    @Override
    public void visitExprStatement(ExprStatement statement) {
        statement.expression = visitTerm(statement.expression);
        // The rewritten expression is dereferenced with no check, so visitNode must not return
        // null for a statement expression.
        statement.expression.accept(this);
    }

    @Override
    public void visitResult(ResultNode resultNode) {
        if (resultNode.value != null) {
            resultNode.value = visitTerm(resultNode.value);
            resultNode.value.accept(this);
        }
    }

    @Override
    public void visitConditionLoop(ConditionLoop loop) {
        loop.condition = visitTerm(loop.condition);
        loop.condition.accept(this);
        if (loop.body != null) {
            loop.body.acceptStatement(this);
        }
    }

    @Override
    public void visitWhile(WhileStatement statement) {
        statement.condition = visitTerm(statement.condition);
        statement.condition.accept(this);
        if (statement.body != null) {
            statement.body.acceptStatement(this);
        }
    }

    @Override
    public void visitLocalDeclaration(LocalDeclaration declaration) {
        // variable is required; there is no null check.
        declaration.variable.accept(this);
    }

    @Override
    public void visitThrow(ThrowStatement statement) {
        statement.expression = visitTerm(statement.expression);
        statement.expression.accept(this);
    }

    @Override
    public void visitDo(DoStatement statement) {
        statement.condition = visitTerm(statement.condition);
        statement.condition.accept(this);
        if (statement.body != null) {
            statement.body.acceptStatement(this);
        }
    }

    @Override
    public void visitSwitch(SwitchStatement statement) {
        statement.selector = visitTerm(statement.selector);
        statement.selector.accept(this);
        // Case labels are handled by visitCaseLabel, which rewrites each label value.
        visitCases(statement.cases);
    }

    @Override
    public void visitFragment(FragmentNode fragment) {
        walk(fragment.info);
    }

    @Override
    public void visitBranch(BranchNode branchNode) {
        if (branchNode.branch != null) {
            branchNode.branch.accept(this);
        }
    }

    @Override
    public void visitMember(ClassNode.Member member) {
        if (member.targets != null) {
            member.targets = visitOperandList(member.targets);
            member.targets.accept(this);
        }
        if (member.value != null) {
            member.value.accept(this);
        }
    }

    @Override
    public void visitResource(TryStatement.Resource resource) {
        resource.expression = visitTerm(resource.expression);
        resource.expression.accept(this);
    }

    @Override
    public void visitQualifier(Qualifier qualifier) {
        if (qualifier.qualifiers != null) {
            qualifier.qualifiers = visitOperandList(qualifier.qualifiers);
            qualifier.qualifiers.accept(this);
        }
    }

    @Override
    public void visitUnary(NamedNode unaryNode) {
        unaryNode.operand = visitTerm(unaryNode.operand);
        unaryNode.operand.accept(this);
    }

    @Override
    public void visitSync(SyncStatement statement) {
        statement.expression = visitTerm(statement.expression);
        statement.expression.accept(this);
        if (statement.body != null) {
            statement.body.acceptStatement(this);
        }
    }

    @Override
    public void visitHandler(TryStatement.Handler handler) {
        if (handler.body != null) {
            handler.body.acceptStatement(this);
        }
    }

    @Override
    public void visitHolder(HolderNode holder) {
        holder.child.accept(this);
    }

    @Override
    public void visitCallback(VariableNode variable) {
        if (variable.initializer != null) {
            variable.initializer.accept(this);
        }
    }

    @Override
    public void visitExpression(ExpressionNode expressionNode) {
        if (expressionNode.body != null) {
            // The body is visited before the member list.
            expressionNode.body.acceptBody(this);
        }
        walk(expressionNode.children);
    }

    @Override
    public void visitChoice(ChoiceStatement statement) {
        statement.condition = visitTerm(statement.condition);
        statement.condition.accept(this);
        // Only the optional body may be absent; the main body is always traversed.
        if (statement.optionalBody != null) {
            statement.optionalBody.acceptStatement(this);
        }
        statement.body.acceptStatement(this);
    }

    @Override
    public void visitLoop(LoopNode loop) {
        walk(loop.condition);
    }

    @Override
    public void visitForLoop(ForLoop loop) {
        // Every part of the loop header may be absent. Present parts are handled in source order:
        // init, init expressions, condition, updates, then body.
        if (loop.init != null) {
            loop.init.accept(this);
        }
        if (loop.initExpressions != null) {
            loop.initExpressions = visitOperandList(loop.initExpressions);
            loop.initExpressions.accept(this);
        }
        if (loop.condition != null) {
            loop.condition = visitTerm(loop.condition);
            loop.condition.accept(this);
        }
        if (loop.updates != null) {
            loop.updates = visitOperandList(loop.updates);
            loop.updates.accept(this);
        }
        if (loop.body != null) {
            loop.body.acceptStatement(this);
        }
    }

    @Override
    public void visitReturn(Jump statement) {
        // No null check, so a return statement without an expression cannot pass through here.
        statement.expression = visitTerm(statement.expression);
        statement.expression.accept(this);
    }

    @Override
    public void visitAssert(AssertStatement statement) {
        statement.condition = visitTerm(statement.condition);
        statement.condition.accept(this);
        // The message is traversed but never passed through visitNode, so it keeps its original
        // node.
        if (statement.message != null) {
            statement.message.accept(this);
        }
    }

    @Override
    public void visitValueStatement(ValueStatement statement) {
        statement.expression = visitTerm(statement.expression);
        statement.expression.accept(this);
    }

    @Override
    public void visitSection(SectionNode section) {
        walk(section.children);
    }

    @Override
    public void visitModelDefinition(ModelDefinition definition) {
        walk(definition.children);
    }

    @Override
    public void visitBreak(Jump statement) {
    }

    @Override
    public void visitContinue(ContinueStatement statement) {
    }

    @Override
    public void visitEmpty(Empty statement) {
    }

    @Override
    public void visitJump(Jump statement) {
    }

}
