/*
 * Writes a class declaration. Unless the phase is compact, the header and imports come first. Then
 * come the supertype records, the modifiers in DEFAULT_MODIFIERS order, literal text around the
 * signature, and an indented body of fields, methods, styled blocks and linked content. The
 * literal fragments come from encodedText2 through decodeText2.
 */
package app.emit;

import app.records.Emitter;

import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.Modifier2;

import app.output.CodeWriter;

import renaming.Config;

public class ClassEmitter extends AbstractEmitter {
    /**
     * Fixes the order in which modifiers are written, whatever order the class's set holds them
     * in.
     */
    public static final Modifier2[] DEFAULT_MODIFIERS = {
        Modifier2.PUBLIC, Modifier2.PROTECTED,
        Modifier2.PRIVATE, Modifier2.ABSTRACT,
        Modifier2.FINAL
    };

    public ClassEmitter(Config ctx){
        super(ctx);
    }

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase options, CodeWriter codeWriter) {
        // Stays true only when the class has no fields, so emitMembers then omits the separator
        // before its first entry.
        boolean firstMember = true;
        if(!options.compact){
            emitHeader(classInfo, codeWriter, true);
            emitImports(codeWriter, classInfo);
        }
        emitSupertypes(classInfo, codeWriter);
        String modStr = AbstractEmitter.joinModifiers(classInfo.options, DEFAULT_MODIFIERS);
        codeWriter.write(modStr);
        codeWriter.write(decodeText2(0, 11, 0xba6));
        classInfo.writeSignature(codeWriter);
        codeWriter.write(decodeText2(11, 12, 0x1f62));
        codeWriter.write(decodeText2(12, 13, 0x1643)).writeSeparator();
        // Indentation is raised for the body and lowered again before the closing text, so the two
        // calls must stay paired.
        codeWriter.indent(1);

        for (ElementWriter field : classInfo.fields) {
            field.write(codeWriter, classInfo);
            firstMember = false;
        }

        emitMembers(classInfo, codeWriter, firstMember, false);
        classInfo.writeLinked(codeWriter);
        codeWriter.indent(-1);
        codeWriter.write(decodeText2(13, 14, 0xbd8)).writeSeparator();
        return codeWriter;
    }
    private static short[] encodedText2 = {
            0xbe6, 0xbcf, 0xbc8, 0xbd2, 0xbc3, 0xbd4, 0xbc0, 0xbc7, 0xbc5, 0xbc3, 0xb86, 0x1f42, 0x1638, 0xba5
    };

    /**
     * Uses the same XOR scheme as the base class's decodeText, over this class's own array.
     */
    private static String decodeText2(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char) (encodedText2[startIndex + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void onResult(androidx.activity.result.d_2 l) {
    }
    
}
