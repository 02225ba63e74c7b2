/*
 * Extends baksmali's ClassDefinition and, during construction, scans the class's code for field
 * references that point back to the class itself. Only methods whose name equals one fixed string
 * are examined, and within them only instructions whose opcode ordinal lies from 97 to 103. Each
 * such reference is validated, and when its defining class is this class's type, the name
 * WriterFactory gives it is added to seenNames. wrapWriter supplies a ValueWriter that writes
 * through a commenting, indenting writer over a parent's output.
 */
package app.tagwriter;

import com.android.tools.smali.baksmali.Adaptors.ClassDefinition;
import com.android.tools.smali.baksmali.Adaptors.CommentingIndentingWriter;
import com.android.tools.smali.baksmali.BaksmaliOptions;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.Method;
import app.format.ValueWriter;
import app.format.WriterFactory;
import com.android.tools.smali.dexlib2.iface.MethodImplementation;
import com.android.tools.smali.dexlib2.iface.instruction.Instruction;
import com.android.tools.smali.dexlib2.iface.instruction.ReferenceInstruction;
import com.android.tools.smali.dexlib2.iface.reference.FieldReference;
import com.android.tools.smali.dexlib2.iface.reference.Reference;

import java.util.HashSet;
import java.util.Objects;

/**
 * Collects the names of the class's own items that are referenced from its
 * matching methods.
 */
public class ClassScanner extends ClassDefinition {
    public final BaksmaliOptions context;
    public final ClassDef classInfo;
    public final WriterFactory namer;
    /**
     * Set once after the scan; it stays empty when no matching method or reference exists.
     */
    public final HashSet<String> seenNames;

    /**
     * Constructor.
     */
    public ClassScanner(final BaksmaliOptions context, final ClassDef classInfo) {
        super(context, classInfo);
        this.context = context;
        this.classInfo = classInfo;
        // Created before the scan, because nameOf is needed for each matched reference.
        namer = new WriterFactory(null);
        final HashSet<String> seenNames = new HashSet<>();
        for (final Method m : classInfo.getMethods()) {
            if (m.getName().equals(decodeString(0, 8, 8499))) {
                final MethodImplementation table = m.getImplementation();
                // Methods without code have no implementation and are skipped.
                if (table != null) {
                    for (final Instruction n : table.getInstructions()) {
                        // Instructions are selected by the ordinal of their dexlib2 Opcode, and
                        // the cast below expects each selected one to carry a FieldReference.
                        switch (n.getOpcode().ordinal()) {
                        case 97:
                        case 98:
                        case 99:
                        case 100:
                        case 101:
                        case 102:
                        case 103: {
                            final FieldReference item = (FieldReference) ((ReferenceInstruction)n).getReference();
                            try {
                                // An invalid reference throws here and the empty catch drops it,
                                // so one bad reference does not stop the scan.
                                item.validateReference();
                                // References into other classes are ignored; only the class's own
                                // fields are named.
                                if (item.getDefiningClass().equals(classInfo.getType())) {
                                    // The HashSet keeps each name once, however often it is
                                    // referenced.
                                    seenNames.add(namer.nameOf(item));
                                }
                            }
                            catch (final Reference.InvalidReferenceException e) {}
                            break;
                        }
                        }
                    }
                }
            }
        }
        this.seenNames = seenNames;
    }

    /**
     * Creates a value writer that writes through a {@link CommentingIndentingWriter}
     * around the parent's output.
     */
    public ValueWriter wrapWriter(final ValueWriter parent) {
        // Comments out everything written through it, on the parent's indenting writer.
        final CommentingIndentingWriter writer = new CommentingIndentingWriter(parent.out);
        // Throws NullPointerException if namer is null; the constructor always sets it.
        Objects.requireNonNull(namer);
        return new ValueWriter(writer, null);
    }

    /**
     * Encoded fragments
     */
    private static short[] encoded = {8463, 8528, 8543, 8538, 8541, 8538, 8519, 8461};

    /**
     * Decodes a string from a key
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start]; 
        // Each output char is the XOR of one encoded entry in start..end-1 with key.
        for (int i=0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
