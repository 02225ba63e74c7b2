/*
 * Reads a record of unsigned-short key/value pairs into a map sorted by key. The count is at
 * offset 6 and the pairs start at offset 8, four bytes each. apply writes a fixed decoded text,
 * while getName and toString return other decoded slices, and getLength adds six to the body
 * length.
 */
package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;
import java.util.NavigableMap;
import java.util.TreeMap;

public class MapRecord extends BaseNode {

    /**
     * The TreeMap keeps keys in ascending order; if a key repeats, the value read last wins.
     */
    public final NavigableMap<Integer, Integer> entries;
    public final int length;

    private static short[] encodedStrings = {
            173, 136, 143, 132, 175, 148, 140, 131, 132, 147, 181, 128, 131, 141, 132, 5168, 5141, 5138, 5145, 5170, 5129, 5137, 5150, 5145, 5134, 5160, 5149,
            5150, 5136, 5145, 17041, 17076, 17075, 17080, 17043, 17064, 17072, 17087, 17080, 17071, 17033, 17084, 17087, 17073, 17080
    };

    public MapRecord(ByteReader reader) {
        this.entries = new TreeMap<>();
        this.length = reader.readInt(2L);
        var countOffset = 6L;
        int count = reader.readUnsignedShort(countOffset);
        // Entries are only read when the declared count fits in the record.
        if (count * 2 > this.length) {
            // When the check fails the map stays empty: with length 10, a count of 6 (12 > 10)
            // reads nothing, while a count of 5 passes.
            return;
        }
        var offset = 8L;
        int i = 0;
        while (i < count) {
            int key = reader.readUnsignedShort(offset);
            // The value is read at offset + 2 without moving offset; offset then jumps by 4, so
            // pair i starts at 8 + 4*i.
            int value = reader.readUnsignedShort(offset + 2L);
            this.entries.put(key, value);
            offset += 4;
            ++i;
        }
    }

    /**
     * Each char is encodedStrings[start + i] XOR key; the three callers use slices 0–15, 15–30 and
     * 30–45.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        return state.write(decode(0, 15, 225));
    }

    @Override
    public long getLength() {
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(15, 30, 5244);
    }

    @Override
    public String toString() {
        return decode(30, 45, 17117);
    }
}
