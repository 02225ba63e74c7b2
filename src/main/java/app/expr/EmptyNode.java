/*
 * Models a leaf node whose only content is a type taken from its operand, printed as a keyword
 * followed by that type. It has no children. Copying, substitution and argument rewriting return
 * this same instance, setEnclosing does nothing, and coverage is the node's own context.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.model7.CopyContext;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.serial.ClassRef;
import app.serial.Operand;
import app.typemodel.Type;
import app.typeref.TypeRef;
import resolver.FeatureFilter;
import text.codec.Order;

public class EmptyNode extends Node {

    /**
     * Decoded in full by writeBody to give the keyword before the type.
     */
    private static short[] ENCODED = {4652, 4647, 4661, 4706};

    public EmptyNode(Coverage info, Operand l) {
        // The operand must be a ClassRef, or the cast throws ClassCastException. Its type is
        // resolved once, here, and kept in the TypeRef.
        super(info, new TypeRef(((ClassRef) l).resolve(), 10, true));
    }

    // Decodes an XOR-masked string from ENCODED.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    public Coverage getCoverage() {
        return context;
    }

    @Override
    public void setEnclosing(RefCollector refs) {
    }

    @Override
    public void onResult(d_2 out) {
        out.x(this.getOperand());
    }

    @Override
    public Order getStyle() {
        // ATOM style: the node is printed as one indivisible unit.
        return Order.ATOM;
    }

    @Override
    public CodeWriter writeBody(CodeWriter output) {
        return output.writeToken(decode(0, 4, 4674)).writeNode(this.getOperand());
    }

    public Type getOperand() {
        // The operand type is not kept in a field of its own; it is read back from the TypeRef
        // built in the constructor.
        return this.info.getType();
    }

    @Override
    public boolean isRaw() {
        return true;
    }

    @Override
    public ClassType withArguments(AccessVisitor visitor, ConstraintMap args, TypeMembers origin, AccessMode mode) {
        return this;
    }

    @Override
    public ClassType copy(CopyContext copy) {
        // The original and its copy are the same object, so both share one node.
        return this;
    }

    @Override
    public boolean isSubclassOf(FeatureFilter expected) {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // equals accepts any EmptyNode subclass, while matches below requires the exact class.
        if (!(other instanceof EmptyNode)) {
            return false;
        }
        EmptyNode other_ = (EmptyNode) other;
        if (!this.getOperand().equals(other_.getOperand())) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean matches(Object o_, EqualityChecker checker) {
        if (o_ == null) {
            return false;
        }
        if (o_ == this) {
            return true;
        }
        if (o_.getClass() != EmptyNode.class) {
            return false;
        }

        EmptyNode other_ = (EmptyNode) o_;
        if (checker.equalObjects(this.getOperand(), other_.getOperand()) == false) {
            return false;
        }
        return true;
    }

    @Override
    public ClassType substitute(Environment2 args, ConstraintMap argsx, TypeMembers members) {
        return this;
    }

}
