/*
 * Leaf node that carries one PrioritizedItem and has nothing to rewrite: its location, scope and
 * collection passes are empty. Copies share the same input. The annotation wraps the input in a
 * KindNode of kind 0, and output is a fixed token from the table followed by a separator. Any two
 * instances of exactly this class match, whatever their inputs.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.KindNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model7.CopyContext;
import app.output.CodeWriter;

public class EmptyNode2 extends BaseNode {
    public final PrioritizedItem input;

    public EmptyNode2(Coverage coverage, PrioritizedItem input) {
        super(coverage);
        this.input = input;
    }

    @Override
    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {

    }

    @Override
    public final boolean matches(Object other, EqualityChecker checker) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        Class<?> clazz = other.getClass();
        // An exact class test, so subclasses never match; the input is not compared at all.
        if (EmptyNode2.class != clazz) {
            return false;
        }

        return true;
    }

    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // The input is shared by the copy rather than mapped through copyCtx.
        return new EmptyNode2(context, input);
    }

    @Override
    public Coverage getCoverage() {
        return context;
    }

    public Node getAnnotations() {
        // Kind 0 here, against kind 1 for the same kind of input in NullNode.
        return new KindNode(input, 0);
    }

    private static short[] encodedChars = new short[] {
            6448, 6459
    };

    // Decodes a range of the XOR-masked character table.
    private static String decodeChars(int start, int end, int salt) {
        char[] charBuf = new char[end - start];
        for (int i = 0; i < end - start; i += 1) {
            charBuf[i] = (char)(encodedChars[start + i] ^ salt);
        }
        return new String(charBuf);
    }
    public CodeWriter apply(CodeWriter writer) {
        // Both written characters come from the two-entry table, and a separator follows.
        return writer.write(decodeChars(0, 2, 6484)).writeSeparator();
    }

    public void collectInto(RefCollector scope) {
    }
}
