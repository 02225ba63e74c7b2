/*
 * Writes one type declaration to a CodeWriter and returns the same writer. A type already recorded
 * as visited on that writer is skipped. Otherwise the output runs in a fixed order: an optional
 * header and imports, any error notes, supertypes, modifiers, a keyword and the signature, an
 * optional supertype clause, and a type-argument list. An indented body follows with the visible
 * fields, the members and the linked content, then a closing token. Every fixed token comes from
 * decodeString, which XORs a slice of encodedStrings with a key.
 */
package app.emit;

import app.records.Emitter;

import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.Modifier2;
import app.output.CodeWriter;
import app.typemodel.Specialization;
import app.typemodel.Type;
import renaming.Config;

import java.util.List;

public class ClassHeaderPrinter extends AbstractEmitter {

    /**
     * Each call to decodeString reads entries start through end-1 of this table, so the slice
     * length is the length of the resulting string; (0, 6, 32) yields six characters.
     */
    private static short[] encodedStrings = { 67, 76, 65, 83, 83, 0, 11332, 11343, 11352, 11343, 11264, 11330,
            11343, 11328, 11337, 11264, 11361, 11340, 11332, 11339, 11341, 11354, 6786, 6815, 6803, 6786, 6793, 6787,
            6804, 6855, 1166, 1162, 1175, 1163, 1154, 1162, 1154, 1161, 1171, 1172, 1223, 1431, 953, 11855, 6765 };

    public static final Modifier2[] allKinds = new Modifier2[] { Modifier2.PUBLIC, Modifier2.PROTECTED, Modifier2.PRIVATE, Modifier2.STRICTFP, Modifier2.STATIC, Modifier2.ABSTRACT, Modifier2.FINAL };
    /**
     * innerKinds is allKinds without STATIC. It is used in the BODY phase, so a STATIC option is
     * not printed there.
     */
    public static final Modifier2[] innerKinds = new Modifier2[] { Modifier2.PUBLIC, Modifier2.PROTECTED, Modifier2.PRIVATE, Modifier2.STRICTFP, Modifier2.ABSTRACT, Modifier2.FINAL };

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase mode, CodeWriter out) {
        // When addVisited reports false, this type was already recorded on this writer, so nothing
        // is written and out is returned unchanged.
        if (!out.addVisited(classInfo.getSelf())) {
            return out;
        }

        // Compact phases drop the header and imports, but error notes and supertypes are still
        // written.
        if (!mode.compact) {
            emitHeader(classInfo, out, true);
            emitImports(out, classInfo);
        }

        if (classInfo.errors != null) {
            classInfo.errors.apply(out);
        }

        emitSupertypes(classInfo, out);

        Modifier2[] kinds = mode == Emitter.Phase.BODY ? innerKinds : allKinds;

        out.writeToken(joinModifiers(classInfo.options, kinds));

        out.writeToken(decodeString(0, 6, 32));
        classInfo.writeSignature(out);
        out.writeSeparator();

        Specialization resolvedType = classInfo.resolvedType;
        Type refl = resolvedType.body;

        if (refl != null) {
            // The clause is written only when a body type exists and its qualified name differs
            // from the decoded name; otherwise no clause appears.
            if (!refl.getQualifiedName().equals(decodeString(6, 22, 11310))) {
                out.writeToken(decodeString(22, 30, 6887)).writeNode(refl).writeSeparator();
            }
        }

        List<Type> typeParams = resolvedType.arguments;

        // For three arguments, the decoded token (41, 42) follows arguments 0 and 1, and an empty
        // string follows argument 2, so the last argument has no trailing token.
        if (!typeParams.isEmpty()) {
            out.writeToken(decodeString(30, 41, 1255));

            int tSize = typeParams.size();

            for (int t = 0; t < tSize; ++t) {
                out.writeNode(typeParams.get(t)).writeToken(
                        t < tSize - 1 ? decodeString(41, 42, 1467) : "").writeSeparator();
            }
        }

        // The writer's end is trimmed before this token is appended with write rather than
        // writeToken.
        out.trimEnd().write(decodeString(42, 43, 921));
        out.writeToken(decodeString(43, 44, 11828)).writeSeparator();

        // This indent(1) is matched by indent(-1) before the closing token, so fields, members and
        // linked content are written one level deeper.
        out.indent(1);

        // first stays true only if there are no fields or every field is hidden; emitMembers
        // receives that flag.
        boolean first = true;

        for (ElementWriter fieldWriter : classInfo.fields) {
            if (!fieldWriter.isHidden()) {
                fieldWriter.write(out, classInfo);
                first = false;
            }
        }

        emitMembers(classInfo, out, first, true);
        classInfo.writeLinked(out);

        out.indent(-1);
        out.writeToken(decodeString(44, 45, 6672)).writeSeparator();

        return out;
    }

    @Override
    public void onResult(androidx.activity.result.d_2 result) {
    }

    public ClassHeaderPrinter(Config config) {
        super(config);
    }

    /**
     * XORs each entry in [start, end) with key and builds a String of end - start characters;
     * start equal to end gives an empty string.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
