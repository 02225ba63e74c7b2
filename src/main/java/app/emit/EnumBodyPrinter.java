/*
 * Writes a type declaration and returns the writer, with one special case. If the self node's
 * qualified name equals a decoded name and the type has no methods and no fields, only a short
 * form is written: header, supertypes, a reference to the self node, imports and error notes. If
 * that name matches but members exist, a cache-control directive is added to the type's directives
 * and the full form follows. The full form matches the other printers: header and imports unless
 * compact, error notes, supertypes, modifiers, signature, type arguments, and an indented body.
 * Unlike ClassHeaderPrinter, it has no visited check, and it writes every field, hidden or not.
 */
package app.emit;

import app.records.Emitter;

import app.config.Directive;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.Modifier2;
import app.output.CodeWriter;
import app.typemodel.Type;
import renaming.Config;

import java.util.List;

public class EnumBodyPrinter extends AbstractEmitter {

    private static short[] encodedStrings = { 3648, 3665, 3667, 3675, 3665, 3671, 3669, 3613, 3673, 3678, 3670,
            3679, 5267, 5268, 5262, 5279, 5256, 5276, 5275, 5273, 5279, 5338, 11093, 11080, 11076, 11093, 11102, 11092,
            11075, 11024, 11189, 2772, 3397, 10391 };

    /**
     * This modifier list has no FINAL, so a FINAL option is never printed by this printer.
     */
    public static final Modifier2[] kinds = new Modifier2[] { Modifier2.PUBLIC, Modifier2.PROTECTED, Modifier2.PRIVATE, Modifier2.STRICTFP, Modifier2.STATIC, Modifier2.ABSTRACT };

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase mode, CodeWriter out) {
        String selfJVM = classInfo.getSelfNode().qualifiedName;
        boolean skip = false;

        // Both conditions are needed for the short form: one method or one field is enough to take
        // the full path instead.
        if (decodeString(0, 12, 3632).equals(selfJVM)) {
            if (classInfo.methods.isEmpty() && classInfo.fields.isEmpty()) {
                skip = true;
            } else {
                // The directive is added only on the matching-name path that has members; other
                // types leave directives untouched.
                classInfo.getDirectives().directives.add(Directive.cacheControl);
            }
        }

        // The short form uses a different order from the full form: the header comes without
        // imports first, supertypes come before the reference, and error notes come last. It
        // returns before any body or closing token.
        if (skip) {
            emitHeader(classInfo, out, false);
            emitSupertypes(classInfo, out);
            out.writeReference(classInfo.getSelfNode());
            emitImports(out, classInfo);

            if (classInfo.errors != null) {
                classInfo.errors.apply(out);
            }

            return out;
        }

        if (!mode.compact) {
            emitHeader(classInfo, out, true);
            emitImports(out, classInfo);
        }

        if (classInfo.errors != null) {
            classInfo.errors.apply(out);
        }

        emitSupertypes(classInfo, out);

        // Modifiers and the keyword use write rather than writeToken, unlike ClassHeaderPrinter.
        out.write(joinModifiers(classInfo.options, kinds));
        out.write(decodeString(12, 22, 5370));
        classInfo.writeSignature(out);
        out.writeSeparator();

        List<Type> typeParams = classInfo.resolvedType.arguments;

        if (!typeParams.isEmpty()) {
            out.write(decodeString(22, 30, 11056));

            int tSize = typeParams.size();

            for (int t = 0; t < tSize; ++t) {
                // The decoded token (30, 31) is written after every argument except the last; for
                // two arguments it appears once.
                out.writeNode(typeParams.get(t)).write(t < tSize - 1 ? decodeString(30, 31, 11161) : "").writeSeparator();
            }
        }

        out.trimEnd().write(decodeString(31, 32, 2804));

        out.writeToken(decodeString(32, 33, 3390)).writeSeparator();

        out.indent(1);

        boolean first = true;

        // No isHidden filter is applied here, so first becomes false whenever fields is non-empty,
        // and emitMembers is called with false as its last argument.
        for (ElementWriter fieldWriter : classInfo.fields) {
            fieldWriter.write(out, classInfo);
            first = false;
        }

        emitMembers(classInfo, out, first, false);
        classInfo.writeLinked(out);

        out.indent(-1);
        out.write(decodeString(33, 34, 10474)).writeSeparator();

        return out;
    }

    @Override
    public void onResult(androidx.activity.result.d_2 result) {
    }

    public EnumBodyPrinter(Config config) {
        super(config);
    }

    /**
     * XORs entries start through end-1 with key; the result length is end - start.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
