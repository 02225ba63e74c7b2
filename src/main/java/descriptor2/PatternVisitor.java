/*
 * One callback for each kind of pattern element; PatternList.accept calls visitPatternList.
 */
package descriptor2;

public interface PatternVisitor {
    void visitTypeVariable(Literal type);

    void visitPrimitive(PrimitiveType primitive);

    void visitClass(ClassType clazz);

    void visitInnerClass(Group groupType);

    void visitPatternList(PatternList patternList);
}
