/*
 * Reads a fixed-layout record: the body length at offset 2 and two unsigned shorts at offsets 6
 * and 8. apply writes one fixed decoded text to the writer, while getName and toString return
 * other decoded slices. getLength reports the body length plus the six header bytes.
 */
package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;

public class FixedRecord extends BaseNode {

    public final int length;
    public final int firstIndex;
    public final int secondIndex;

    private static short[] encodedStrings = {
            1705, 1666, 1679, 1664, 1667, 1695, 1669, 1666, 1675, 1697, 1673, 1688, 1668, 1667, 1672, 678, 653, 640, 655, 652, 656, 650, 653, 644, 686,
            646, 663, 651, 652, 647, 29939, 29912, 29909, 29914, 29913, 29893, 29919, 29912, 29905, 29947, 29907, 29890, 29918, 29913, 29906
    };

    public FixedRecord(ByteReader reader) {
        // pos only supplies offset 6 for the first index; the second index is read straight at
        // offset 8, right after it.
        int pos = 6;
        this.length = reader.readInt(2L);
        this.firstIndex = reader.readUnsignedShort(pos);
        this.secondIndex = reader.readUnsignedShort(8L);
    }

    /**
     * XORs each value in [start, end) with key; the three callers use slices 0–15, 15–30 and
     * 30–45, which never overlap.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        return state.write(decode(0, 15, 1772));
    }

    @Override
    public long getLength() {
        // Adding 6 covers offsets 0 to 5, the bytes up to and including the length field; a length
        // of 4 gives 10.
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(15, 30, 739);
    }

    @Override
    public String toString() {
        return decode(30, 45, 29878);
    }
}
