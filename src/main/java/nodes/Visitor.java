/*
 * Visitor declares one callback per node variant. Each node's accept calls one of them with
 * itself, so an implementation handles each node by its type without casts. Operand and Wrapper
 * choose among several callbacks by their kind field: visitOperandOne, visitOperand or
 * visitOperandKind, and visitWrapperTyped or visitWrapper. Adding a node class means adding a
 * method here and implementing it in every visitor.
 */
package nodes;

import nodes2.OwnedNode;

public interface Visitor
{
    void visitLabel(final Label node);
    
    /**
     * Receives Wrapper nodes of kind 0, which wrap an expression; kind 1 goes to visitWrapper.
     */
    void visitWrapperTyped(final Wrapper node);
    
    void visitLambda(final ScopeNode node);
    
    void visitStatement(final TaggedNode node);
    
    void visitAssignment(final Assignment node);
    
    void visitMarker(final Marker node);
    
    void visitReference(final Reference node);
    
    void visitIntLiteral(final IntLiteral node);
    
    void visitOperandKind(final Operand node);
    
    void visitDeclaration(final Declaration node);
    
    void visitBool(final BoolNode node);
    
    void visitInvocation(final Invocation node);
    
    void visitMember(final nodes2.NamedNode node);
    
    void visitWrapper(final Wrapper node);
    
    void visitNull(final NullLiteral node);
    
    void visitUnary(final NamedNode node);
    
    void visitExpressionList(final ExpressionList node);
    
    void visitCast(final LeafNode node);
    
    void visitOwned(final OwnedNode node);
    
    void visitGrouping(final Grouping node);
    
    void visitBinding(final Binding node);
    
    void visitBlock(final BinaryNode node);
    
    void visitFloatLiteral(final FloatLiteral node);
    
    void visitValue(final ValueNode node);
    
    void visitSequence(final TextNode node);
    
    void visitTernary(final TernaryNode node);
    
    void visitDoubleLiteral(final DoubleLiteral node);
    
    void visitTemplate(final Template node);
    
    void visitWrapperNode(final WrapperNode node);
    
    void visitLongLiteral(final LongLiteral node);
    
    void visitOperand(final Operand node);
    
    void visitVoidLiteral(final VoidLiteral node);
    
    void visitOperandOne(final Operand node);
}
