/*
 * Callback set with one method per type or term variant; ClassType.acceptVisitor calls visitClass
 * and PrimitiveType.acceptVisitor calls visitPrimitive.
 */
package descriptor2;

public interface Visitor {
    void visitArrayType(EmptyTerm term);

    void visitClass(ClassType type);

    void visitInnerClass(Group group);

    void visitPrimitive(PrimitiveType type);

    void visitTypeVariable(Literal literal);

    void visitBoundedType(TermList terms);

    void visitIntersection(NegatedTerm term);

    void visitUnbounded(WildcardTerm term);

    void visitWildcard(OptionalTerm term);
}
