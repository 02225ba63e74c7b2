/*
 * Maps a type node to its qualified or source name, and writes a member as a single comment line
 * that joins its owner's qualified name and its method name. write builds that name through
 * formatType, so a subclass that overrides formatType also changes the name that write prints.
 */
package app.format2;

import app.types.MethodSignature;
import app.types.TypeNode;
import app.codec2.Emitter;
import app.codec2.LazyHolder;
import app.util8.CoreUtils;

public abstract class BaseFormatter {
    private static short[] encoded = {5740, 5591, 5591, 5592, 3347, 3358, 3351, 3330};

    public String formatType(TypeNode t, boolean expand) {
        // A null node fails here, before either name getter runs.
        CoreUtils.checkNotNull(t, decode(4, 8, 3431));
        // A true expand gives the qualified name and a false one gives the source name.
        return expand ? t.getQualifiedName() : t.getSourceName();
    }

    public void write(MethodSignature member, Emitter builder, LazyHolder opts) {
        // The owner is formatted with expand set to true, and a one-character separator from the
        // table goes between the owner and the method name.
        String name = formatType(member.owner, true)
                + decode(0, 1, 5698)
                + member.methodName;

        builder.writeComment(decode(1, 4, 5624) + name
        );
        builder.newLine();
    }

    // Decodes a slice of the XOR-encoded string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // Each stored short is XORed with the key and narrowed to a char, so the slice from 4
            // to 8 yields a four-character string.
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
