/*
 * Writes a type declaration whose header carries a component list built from the type's non-static
 * fields. Each component is written through its node with its label, and an icon is added after a
 * decoded symbol when present. The indented body then writes every non-hidden field, static or
 * not, followed by the members and the linked content. The early visited check and the header,
 * imports, error-note and supertype steps work as in ClassHeaderPrinter.
 */
package app.emit;

import app.records.Emitter;

import analysis.Checks;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.Modifier2;
import app.output.CodeWriter;
import renaming.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldListPrinter extends AbstractEmitter {

    private static short[] encodedStrings = { 3191, 3168, 3174, 3178, 3191, 3169, 3109, 5299, 7399, 7418, 7399,
            6760, 6753, 1609, 1623 };

    /**
     * This list includes FINAL but not STATIC or ABSTRACT, so only these five options can appear.
     */
    public static final Modifier2[] kinds = new Modifier2[] { Modifier2.PUBLIC, Modifier2.PROTECTED, Modifier2.PRIVATE, Modifier2.STRICTFP, Modifier2.FINAL };

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase mode, CodeWriter out) {
        // A type already recorded as visited on this writer produces no output.
        if (!out.addVisited(classInfo.getSelf())) {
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

        out.writeToken(joinModifiers(classInfo.options, kinds));
        // The self type is written between two decoded tokens, and the component list follows
        // directly.
        out.writeToken(decodeString(0, 7, 3077)).writeNode(classInfo.getSelf()).write(decodeString(7, 8, 5275));

        Collection<ElementWriter> fields = classInfo.fields;

        // Only non-static fields are listed in the header.
        List<ElementWriter> components = new ArrayList<>();
        for (ElementWriter fieldWriter : fields) {
            // For fields a (static), b and c, the header lists b then c, while the body loop below
            // still considers a.
            if (!fieldWriter.node.flags.contains(Modifier2.STATIC)) {
                components.add(fieldWriter);
            }
        }

        boolean first = true;
        for (ElementWriter fieldWriter : components) {
            // first is true only for the first component, so Checks.writeSeparator can treat it
            // apart from the later ones.
            Checks.writeSeparator(first, out);
            fieldWriter.node.write(out, fieldWriter.getLabel(), classInfo, true);

            if (fieldWriter.icon != null) {
                // The icon is written only for components that have one, and only after the
                // decoded symbol.
                out.writeSymbol(decodeString(8, 11, 7367)).apply(fieldWriter.icon);
            }
            first = false;
        }

        out.write(decodeString(11, 13, 6721));

        out.writeToken(decodeString(13, 14, 1586)).writeSeparator();

        out.indent(1);

        // first is reset because the component loop cleared it. It now records whether any
        // non-hidden field reached the body, for emitMembers.
        first = true;
        for (ElementWriter fieldWriter : classInfo.fields) {
            if (!fieldWriter.isHidden()) {
                fieldWriter.write(out, classInfo);
                first = false;
            }
        }

        emitMembers(classInfo, out, first, true);
        classInfo.writeLinked(out);

        out.indent(-1);
        // Written after indent(-1), so the closing token sits at the outer level.
        out.writeToken(decodeString(14, 15, 1578)).writeSeparator();

        return out;
    }

    @Override
    public void onResult(androidx.activity.result.d_2 result) {
    }

    public FieldListPrinter(Config config) {
        super(config);
    }

    /**
     * XORs entries start through end-1 with key into a new string of end - start characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
