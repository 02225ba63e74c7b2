/*
 * Default depth-first traversal for every SelectorVisitor node type. Each visit method passes its
 * node to visitChildren. visitChildren follows the firstChild and nextSibling links and calls
 * accept on each child with this visitor and the same data, so a single call recurses through the
 * whole subtree. The results of child visits are discarded, and every default method returns null.
 * R therefore only matters in subclasses that return something of their own. kind is stored for
 * callers and is never read here.
 */
package ast;

import html.select.BaseEvaluator;

/**
 * Visits a syntax tree depth first: every visit method visits the node's children in order,
 * with the same argument, and gives null. Transforms override the visits of the nodes they
 * handle and call visitChildren to go on below them.
 */
public class BaseVisitor<T, R> implements SelectorVisitor<T, R> {

    /** The role number the callers pass; this visitor has the one role. */
    public final int kind;

    /**
     * Stores kind as given, without checking its range; no method of this class reads it.
     */
    public BaseVisitor(int kind) {
        this.kind = kind;
    }

    /**
     * Because next is read before the child is visited, the loop goes on to the child's old next
     * sibling even if the visit unlinks or replaces the child. A sibling inserted right after the
     * current child during its visit is not visited. A node with no children returns null at once.
     */
    public R visitChildren(Node2 node, T data) {
        Node2 next;
        for (Node2 child = node.firstChild; child != null; child = next) {
            // read first: a visit may remove or replace the child
            next = child.nextSibling;
            // accept chooses the visit method from the child's own type, as BlockNode.accept does
            // with visitBlock, so a subclass override is reached for every matching child.
            child.accept(this, data);
        }
        // Child results are dropped; a subclass that has to combine them must override the visit
        // methods or this method.
        return null;
    }

    @Override
    public R visitCompound(CompoundSelector node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitUniversal(BaseExpr node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitTag(TagSelector node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitPseudo(PseudoSelector node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitCombinator(CombinatorSelector node, T data) {
        return visitChildren(node, data);
    }

    /**
     * delegate is ignored by default; only node's children are walked, so a subclass that needs
     * the delegate must override this method.
     */
    @Override
    public R visitDelegating(Node2 node, BaseEvaluator delegate, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitMapNode(MapNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitGroup(Group node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitBinary(BinaryNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitConjunction(Conjunction node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitDisjunction(DisjunctionNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitEquality(Equality node, T data) {
        return visitChildren(node, data);
    }

    /**
     * ValueNode here is the ast package type, not the app.node2 ValueNode that the writer visitors
     * handle.
     */
    @Override
    public R visitValue(ValueNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitComparisonExpression(ComparisonExpression node, T data) {
        return visitChildren(node, data);
    }

    /**
     * A separate method from visitBinary: which of the two runs is decided by the node's own
     * accept, and both default to the same child walk.
     */
    @Override
    public R visitBinaryNode(BinaryNode2 node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitPath(PathNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitChain(ChainNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitAlways(AlwaysNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNamedTerm(NamedTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNameTerm(NameTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitSimpleTerm(SimpleTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitWildcardTerm(WildcardTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitFunctionNode(FunctionNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNamedGroupNode(NamedGroupNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitTypeNode(TypeNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitPairNode(PairNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitLeaf(LeafNode node, T data) {
        return visitChildren(node, data);
    }

    /**
     * Application2 gets the same child walk as every other node type; override this method to act
     * on call sites.
     */
    @Override
    public R visitApplication(Application2 node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitLinkNode(LinkNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitScopedNode(ScopedNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitConstant(ConstantNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitListNode(ListNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitSet(SetNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitAttributeHolderNode(AttributeHolderNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitUnary(UnaryNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitConditional(Conditional node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitRule(RuleNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNot(NotNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitField(FieldNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitExpressionNode(ExpressionNode node, T data) {
        return visitChildren(node, data);
    }

    /**
     * An overload of visitConjunction for ConjunctionNode; Java picks it over the Conjunction
     * version from the static argument type that accept passes.
     */
    @Override
    public R visitConjunction(ConjunctionNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNamedNode2(NamedNode2 node, T data) {
        return visitChildren(node, data);
    }

    /**
     * Like visitNamedNode2, this only walks the children; the two methods differ only in the
     * parameter type they accept.
     */
    @Override
    public R visitNamed(NamedNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitTypedNode(TypedNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitUnaryTerm(UnaryTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitAttribute(Attribute node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitCall(Call node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitAtom(Atom node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNamedPair(NamedPair node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitParameterized(Parameterized node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitWrapper(WrapperNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitComparable(ComparableNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitTypedPair(TypedPairNode node, T data) {
        return visitChildren(node, data);
    }

    /**
     * For a node with no children, visitChildren returns null straight away, so literals and other
     * leaves cost only one loop check.
     */
    @Override
    public R visitStringLiteral(StringLiteralNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitOperation(OperationNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitValueTerm(ValueTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitPairTerm(PairTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitTaggedPair(TaggedPair node, T data) {
        return visitChildren(node, data);
    }

    /**
     * No value is produced here, even for a constant node; a subclass that evaluates expressions
     * must override this method to return its result.
     */
    @Override
    public R visitTrue(TrueNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitChoiceTerm(ChoiceTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitScopedTerm(ScopedTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitRelation(RelationNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNameExpr(NameExpr node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitRefTerm(RefTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitListTerm(ListTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitPathTerm(PathTerm node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitRefNode(RefNode node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitNameNode2(NameNode2 node, T data) {
        return visitChildren(node, data);
    }

    @Override
    public R visitTripleTerm(TripleTerm node, T data) {
        return visitChildren(node, data);
    }

    /**
     * BlockNode here is the ast type, dispatched from BlockNode.accept. It is not the app.node
     * BlockNode that DialectRewriter builds for switches.
     */
    @Override
    public R visitBlock(BlockNode node, T data) {
        return visitChildren(node, data);
    }

    /**
     * The last visit method: every node type the interface names has a default, so a subclass can
     * override any subset and the rest still recurse.
     */
    @Override
    public R visitSymbol(SymbolNode node, T data) {
        return visitChildren(node, data);
    }

}
