/*
 * Receives one callback per operand shape of an Instruction. Instruction.accept calls visitLabel
 * when a label exists and then one of the typed methods, passing the tag and the operand in its
 * typed form.
 */
package analysis.frame;

import app.types.AbstractClassType;
import app.types.ClassData;
import app.types.Label;
import app.types.MethodType;
import app.types.SwitchTable;
import app.types.TypeNode;
import app.types.TypedNode;

public
interface InstructionVisitor {
    void visitVar(ElementTag tag, TypeNode var);

    void visitLookup(ElementTag tag, ClassData type);

    void visitSimple(ElementTag tag);

    void visitNode(Instruction node);

    void visitLabel(Label label);

    void visitHandle(ElementTag tag, AbstractClassType handle);

    void visitInvoke(ElementTag tag, MethodType type);

    void visitLdcType(ElementTag tag, TypeNode type);

    void visitJump(ElementTag tag, Instruction jump);

    void visitDouble(ElementTag tag, double v);

    void visitInt(ElementTag tag, int v);

    void visitLong(ElementTag tag, long v);

    void visitFloat(ElementTag tag, float v);

    void visitString(ElementTag tag, String v);

    void visitTableSwitch(ElementTag tag, SwitchTable table);

    void visitRef(ElementTag tag, TypedNode ref);

    /**
     * incBy is the int read from the second element of the instruction's operand array.
     */
    void visitIinc(ElementTag pop, TypedNode var, int incBy);
}
