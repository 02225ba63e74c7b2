/*
 * Visitor interface for selector and expression trees, with context type T and result type R. Each
 * node's accept method calls exactly one method here: CompoundSelector calls visitCompound,
 * TagSelector calls visitTag, PseudoSelector calls visitPseudo and CombinatorSelector calls
 * visitCombinator. DelegatingCompound calls visitDelegating, while EmptyCompound returns null and
 * calls nothing. None of the methods has a default body, so every implementation must define all
 * of them, and any method added later must be added to every implementation.
 */
package ast;

import html.select.BaseEvaluator;

public interface SelectorVisitor<T, R> {
    R visitCompound(
            CompoundSelector node,
            T context);

    R visitUniversal(
            BaseExpr node,
            T context);

    R visitTag(
            TagSelector node,
            T context);

    R visitPseudo(
            PseudoSelector node,
            T context);

    R visitCombinator(
            CombinatorSelector node,
            T context);

    /**
     * DelegatingCompound passes its delegate field here as a separate argument from the node.
     */
    R visitDelegating(
            Node2 node,
            BaseEvaluator delegate,
            T context);

    R visitMapNode(
            MapNode node,
            T context);

    R visitGroup(
            Group node,
            T context);

    R visitBinary(
            BinaryNode node,
            T context);

    /**
     * This name is overloaded: there is also a visitConjunction that takes a ConjunctionNode. Java
     * picks between them by the static type of the argument at the call site.
     */
    R visitConjunction(
            Conjunction node,
            T context);

    R visitDisjunction(
            DisjunctionNode node,
            T context);

    R visitEquality(
            Equality node,
            T context);

    R visitValue(
            ValueNode node,
            T context);

    R visitComparisonExpression(
            ComparisonExpression node,
            T context);

    R visitBinaryNode(
            BinaryNode2 node,
            T context);

    R visitPath(
            PathNode node,
            T context);

    R visitChain(
            ChainNode node,
            T context);

    R visitAlways(
            AlwaysNode node,
            T context);

    R visitNamedTerm(
            NamedTerm node,
            T context);

    R visitNameTerm(
            NameTerm node,
            T context);

    R visitSimpleTerm(
            SimpleTerm node,
            T context);

    R visitWildcardTerm(
            WildcardTerm node,
            T context);

    R visitFunctionNode(
            FunctionNode node,
            T context);

    R visitNamedGroupNode(
            NamedGroupNode node,
            T context);

    R visitTypeNode(
            TypeNode node,
            T context);

    R visitPairNode(
            PairNode node,
            T context);

    R visitLeaf(
            LeafNode node,
            T context);

    R visitApplication(
            Application2 node,
            T context);

    R visitLinkNode(
            LinkNode node,
            T context);

    R visitScopedNode(
            ScopedNode node,
            T context);

    R visitConstant(
            ConstantNode node,
            T context);

    R visitListNode(
            ListNode node,
            T context);

    R visitSet(
            SetNode node,
            T context);

    R visitAttributeHolderNode(
            AttributeHolderNode node,
            T context);

    R visitUnary(
            UnaryNode node,
            T context);

    R visitConditional(
            Conditional node,
            T context);

    R visitRule(
            RuleNode node,
            T context);

    R visitNot(
            NotNode node,
            T context);

    R visitField(
            FieldNode node,
            T context);

    R visitExpressionNode(
            ExpressionNode node,
            T context);

    /**
     * This overload takes a ConjunctionNode; the visitConjunction above takes a Conjunction.
     */
    R visitConjunction(
            ConjunctionNode node,
            T context);

    R visitNamedNode2(
            NamedNode2 node,
            T context);

    R visitNamed(
            NamedNode node,
            T context);

    R visitTypedNode(
            TypedNode node,
            T context);

    R visitUnaryTerm(
            UnaryTerm node,
            T context);

    R visitAttribute(
            Attribute node,
            T context);

    R visitCall(
            Call node,
            T context);

    R visitAtom(
            Atom node,
            T context);

    R visitNamedPair(
            NamedPair node,
            T context);

    R visitParameterized(
            Parameterized node,
            T context);

    R visitWrapper(
            WrapperNode node,
            T context);

    R visitComparable(
            ComparableNode node,
            T context);

    R visitTypedPair(
            TypedPairNode node,
            T context);

    R visitStringLiteral(
            StringLiteralNode node,
            T context);

    R visitOperation(
            OperationNode node,
            T context);

    R visitValueTerm(
            ValueTerm node,
            T context);

    R visitPairTerm(
            PairTerm node,
            T context);

    R visitTaggedPair(
            TaggedPair node,
            T context);

    R visitTrue(
            TrueNode node,
            T context);

    R visitChoiceTerm(
            ChoiceTerm node,
            T context);

    R visitScopedTerm(
            ScopedTerm node,
            T context);

    R visitRelation(
            RelationNode node,
            T context);

    R visitNameExpr(
            NameExpr node,
            T context);

    R visitRefTerm(
            RefTerm node,
            T context);

    R visitListTerm(
            ListTerm node,
            T context);

    R visitPathTerm(
            PathTerm node,
            T context);

    R visitRefNode(
            RefNode node,
            T context);

    R visitNameNode2(
            NameNode2 node,
            T context);

    R visitTripleTerm(
            TripleTerm node,
            T context);

    R visitBlock(
            BlockNode node,
            T context);

    R visitSymbol(
            SymbolNode node,
            T context);
}
