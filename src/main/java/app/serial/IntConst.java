/*
 * Holds an integer constant-pool entry: a four-byte int after the tag byte, so the entry spans 5
 * bytes. It reports Kind.INT. toString prints the value after an encoded label that decode
 * rebuilds by XOR.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;

public class IntConst extends BaseHolder implements Typed {
    private static short[] encoded = {(short) 30250, (short) 30246, (short) 30247, (short) 30266, (short) 30269, (short) 30248, (short) 30247, (short) 30269, (short) 30262, (short) 30240, (short) 30215, (short) 30237, (short) 30220, (short) 30222, (short) 30220, (short) 30235, (short) 30281, (short) 30239, (short) 30216, (short) 30213, (short) 30236, (short) 30220, (short) 30292};
    public final int value;

    @Override
    public long length() {
        return 5;
    }

    public IntConst(Table context, ByteReader temporary) {
        super(context);
        // Offset 1 skips the tag byte; the int is read signed, so its full range is allowed.
        this.value = temporary.readInt(1L);
    }

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
        }
        return new String(buffer);
    }

    @Override
    public Kind tag() {
        return Kind.INT;
    }

    public String toString() {
        String simpleName = androidx.activity.result.a_2.a(decode(0, 23, 30313)).append(this.value).toString();
        return simpleName;
    }
}
