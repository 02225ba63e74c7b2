/*
 * Table builds one of these for each field-reference entry. It holds a class index and a
 * name-and-type index, each read as an unsigned short. resolveOwner parses the descriptor text
 * from the name-and-type entry into a Type and caches it in owner. getType reports that type's
 * kind, and getName gives the member name from the same name-and-type entry.
 */
package app.serial;

import app.format.Formatter;
import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;
import app.typemodel.Type;

public class MethodRef extends BaseHolder {
    private static short[] encoded = {(short) 21587, (short) 21631, (short) 21630, (short) 21603, (short) 21604, (short) 21617, (short) 21630, (short) 21604, (short) 21568, (short) 21631, (short) 21631, (short) 21628, (short) 21583, (short) 21590, (short) 21625, (short) 21621, (short) 21628, (short) 21620, (short) 21570, (short) 21621, (short) 21622, (short) 21552, (short) 21579, (short) 21619, (short) 21628, (short) 21617, (short) 21603, (short) 21603, (short) 21593, (short) 21630, (short) 21620, (short) 21621, (short) 21608, (short) 21546, (short) 20242, (short) 20254, (short) 20304, (short) 20319, (short) 20307, (short) 20315, (short) 20351, (short) 20304, (short) 20314, (short) 20330, (short) 20295, (short) 20302, (short) 20315, (short) 20343, (short) 20304, (short) 20314, (short) 20315, (short) 20294, (short) 20228, (short) 21862};
    public final int classIndex;
    /**
     * Cache for resolveOwner(); it is null until the first call.
     */
    public Type owner;
    public final int nameIndex;

    @Override
    public long length() {
        return 5;
    }

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
        }
        return new String(buffer);
    }

    public ClassRef getClassRef() {
        return super.getState().classAt(this.classIndex);
    }

    public String getName() {
        return super.getState().refAt(this.nameIndex).resolveClass().text;
    }

    public Type resolveOwner() {
        if (this.owner == null) {
            Table context = super.getState();
            // The descriptor, not the class entry, decides the type; for example, a descriptor for
            // an int field gives an int Type.
            this.owner = SignatureParser.parseType(context.refAt(this.nameIndex).resolveName().text, context);
        }
        return this.owner;
    }

    public MethodRef(Table context, ByteReader b) {
        super(context);
        ByteReader values = b;
        this.classIndex = values.readUnsignedShort(1L);
        // Read at offset 3, after the tag byte and the two-byte class index.
        this.nameIndex = values.readUnsignedShort(3L);
    }

    public Kind getType() {
        // Resolves and caches the owner type first if needed.
        return resolveOwner().getTypeKind();
    }

    public String toString() {
        // Prints both indices between encoded labels and closes with a one-character suffix.
        String simpleName = Formatter.finish(androidx.activity.result.a_2.a(decode(0, 34, 21520)).append(this.classIndex).append(decode(34, 53, 20286)), this.nameIndex, decode(53, 54, 21819));
        return simpleName;
    }
}
