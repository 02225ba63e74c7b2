/*
 * Extends the disassembler's method definition so one method can be written out as smali. The
 * constructor passes the class, the method and its body straight to the superclass, which writes
 * methods that have code. writeSimple serves a method without a body and forwards to the
 * superclass's static writer for empty methods.
 */
package app.tagwriter;

import com.android.tools.smali.baksmali.Adaptors.ClassDefinition;
import com.android.tools.smali.baksmali.Adaptors.MethodDefinition;
import com.android.tools.smali.baksmali.formatter.BaksmaliWriter;
import com.android.tools.smali.dexlib2.iface.Method;
import com.android.tools.smali.dexlib2.iface.MethodImplementation;

import java.io.IOException;

/**
 * Writes one method of a class as smali: a method with a body through the disassembler's method
 * writer, one without a body as its bare declaration.
 */
public class MethodWriter extends MethodDefinition {
    public MethodWriter(ClassDefinition classDef, Method method, MethodImplementation body) {
        super(classDef, method, body);
    }

    public static void writeSimple(BaksmaliWriter writer, Method method, ClassDefinition classDef) throws IOException {
        writeEmptyMethodTo(writer, method, classDef);
    }
}
