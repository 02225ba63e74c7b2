/*
 * Holds a long constant-pool entry: an eight-byte value after the tag byte, so the entry spans 9
 * bytes. It reports Kind.LONG. Table adds a null slot after each such entry, because a long takes
 * two pool indices.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;

public class LongConst extends BaseHolder implements Typed {
    private static short[] encoded = {(short) 17749, (short) 17753, (short) 17752, (short) 17733, (short) 17730, (short) 17751, (short) 17752, (short) 17730, (short) 17737, (short) 17754, (short) 17785, (short) 17784, (short) 17777, (short) 17741, (short) 29036};
    public final long value;

    @Override
    public long length() {
        return 9;
    }

    public LongConst(Table context, ByteReader b) {
        super(context);
        // Offset 1 skips the tag byte; the value is read as a signed long.
        this.value = b.readLong(1L);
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
        return Kind.LONG;
    }

    public String toString() {
        // The value is placed between an encoded prefix and a one-character suffix.
        String simpleName = androidx.activity.result.a_2.a(decode(0, 14, 17686)).append(this.value).append(decode(14, 15, 28977)).toString();
        return simpleName;
    }
}
