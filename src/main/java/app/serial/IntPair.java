/*
 * Table builds one of these for each dynamic-constant entry, the tag that also sets Table.hasFlag.
 * It holds two unsigned two-byte indices at offsets 1 and 3, so the entry spans 5 bytes. toString
 * prints both values with encoded labels.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;

public class IntPair extends BaseHolder {
    private static short[] encoded = {(short) 24397, (short) 24432, (short) 24423, (short) 24424, (short) 24420, (short) 24416, (short) 24426, (short) 24384, (short) 24423, (short) 24431, (short) 24422, (short) 24361, (short) 24447, (short) 24424, (short) 24421, (short) 24444, (short) 24428, (short) 24372, (short) 20891};
    public final int first;
    public final int second;

    @Override
    public long length() {
        return 5;
    }

    public IntPair(Table context, ByteReader b) {
        super(context);
        ByteReader values = b;
        // Each index is read unsigned, in 0..65535; the second starts after the tag byte and the
        // first index.
        this.first = values.readUnsignedShort(1L);
        this.second = values.readUnsignedShort(3L);
    }

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        for (int i = 0; i < end - begin; i++) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
        }
        return new String(buffer);
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(0, 18, 24329)).append(this.first).append(decode(18, 19, 20919)).append(this.second).toString();
    }
}
