/*
 * Table builds one of these for each invoke-dynamic entry. It holds two unsigned two-byte indices
 * that follow the tag byte, so the entry spans 5 bytes. Nothing here resolves them. toString
 * labels both values with encoded text.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;

public class IndexPair extends BaseHolder {
    private static short[] encoded = {(short) 20566, (short) 20593, (short) 20585, (short) 20592, (short) 20596, (short) 20602, (short) 20571, (short) 20582, (short) 20593, (short) 20606, (short) 20594, (short) 20598, (short) 20604, (short) 20543, (short) 20585, (short) 20606, (short) 20595, (short) 20586, (short) 20602, (short) 20514, (short) 29677};
    public final int first;
    public final int second;

    @Override
    public long length() {
        return 5;
    }

    public IndexPair(Table context, ByteReader b) {
        super(context);
        ByteReader values = b;
        // Offsets 1 and 3 skip the tag byte and then the first index; each value lies in 0..65535.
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
        // The first slice labels the first index and the last character separates it from the
        // second.
        return androidx.activity.result.a_2.a(decode(0, 20, 20511)).append(this.first).append(decode(20, 21, 29633)).append(this.second).toString();
    }
}
