/*
 * Receives each node kind through its own method; FlagTag and Text each map to two methods, picked
 * by their kind field in accept.
 */
package app.ast;

public interface Sink {
    void visitPlainReference(Text node);
    void visitPlainText(FlagTag node);
    /**
     * Label overrides accept, so a Label arrives here and never at visitDeclaration.
     */
    void visitNamedDeclaration(Label node);
    void visitDeclaration(DescriptorTag node);
    void visitLambda(EndOp node);
    void visitTextNode(FlagTag node);
    void visitReference(Text node);
    void visitCount(CloseOp node);
    void visitTag(Count node);
    void visitBoolLiteral(Break node);
    void visitKeyword(Instr node);
    void visitFlag(Indent node);
    void visitIntNode(Event node);
    void visitMarker(FlagOp node);
}
