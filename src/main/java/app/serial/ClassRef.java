/*
 * Stands for a class entry in a constant pool: a two-byte name index that follows the tag byte.
 * resolve looks up the UTF-8 text at that index and turns it into a Type. Text starting with a
 * given one-char prefix is parsed as a type signature; other text is looked up as a class node by
 * its dotted name. The result is cached in resolved.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;
import app.typemodel.Type;

public class ClassRef extends BaseHolder implements Typed {
    private static short[] encoded = {(short) 3160, (short) 18629, (short) 18633, (short) 18632, (short) 18645, (short) 18642, (short) 18631, (short) 18632, (short) 18642, (short) 18649, (short) 18629, (short) 18666, (short) 18663, (short) 18677, (short) 18677, (short) 18598};
    public final int index;
    /**
     * Cache for resolve(); it stays null until the first call and is skipped during serialization.
     */
    public transient Type resolved = null;

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
        }
        return new String(buffer);
    }

    @Override
    public long length() {
        // One tag byte plus a two-byte index, which is why the constructor reads at offset 1.
        return 3;
    }

    public final String nameAt(int ref) {
        // The entry at ref must be a Utf8Entry, or this cast throws ClassCastException.
        return ((Utf8Entry) super.getState().entryAt(ref)).text;
    }

    public Type resolve() {
        if (this.resolved == null) {
            String descriptor = nameAt(this.index);
            // For example, "java/lang/String" does not take the signature branch and becomes
            // "java.lang.String" for the class lookup.
            if (descriptor.startsWith(decode(0, 1, 3075))) {
                this.resolved = SignatureParser.parseType(descriptor, super.getState());
            } else {
                this.resolved = super.getState().settings.getClassNode(descriptor.replace('/', '.'));
            }
        }
        return this.resolved;
    }

    public ClassRef(Table context, ByteReader reader) {
        super(context);
        // Offset 1 skips the tag byte; the result is unsigned, in the range 0..65535.
        this.index = reader.readUnsignedShort(1L);
    }

    @Override
    public Kind tag() {
        return Kind.OBJECT;
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(1, 16, 18566)).append(this.index).toString();
    }
}
