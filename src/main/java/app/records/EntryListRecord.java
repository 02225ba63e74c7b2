/*
 * Reads a record whose body is a count followed by fixed-size entries of five unsigned shorts
 * each, turning every entry into a RangeEntry. The constructor reads the body length at offset 2,
 * the count at offset 6 and the entries from offset 8 on. getLength adds the six header bytes back
 * to that length. apply returns the writer unchanged, and getName builds its text through decode.
 */
package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;
import java.util.ArrayList;
import java.util.List;

public class EntryListRecord extends BaseNode {

    /**
     * Holds one RangeEntry per entry, in the order the entries appear in the record.
     */
    public final List<RangeEntry> entries;
    public final int length;

    private static short[] encodedStrings = {
            8014, 8045, 8033, 8035, 8046, 8020, 8035, 8048, 8043, 8035, 8032, 8046, 8039, 8022, 8035, 8032, 8046, 8039
    };

    public EntryListRecord(ByteReader reader) {
        this.entries = new ArrayList<>();
        // The length sits at offsets 2 to 5, so it does not count the six bytes before offset 6;
        // getLength adds them back.
        this.length = reader.readInt(2L);
        int count = reader.readUnsignedShort(6L);
        long offset = 8;
        int i = 0;
        // Each entry spans 10 bytes, so entry i starts at 8 + 10*i; for example, the third entry
        // (i = 2) starts at offset 28.
        while (i < count) {
            var first = reader.readUnsignedShort(offset);
            offset += 2;
            var second = reader.readUnsignedShort(offset);
            offset += 2;
            var third = reader.readUnsignedShort(offset);
            offset += 2;
            var fourth = reader.readUnsignedShort(offset);
            offset += 2;
            var fifth = reader.readUnsignedShort(offset);
            offset += 2;
            RangeEntry entry = new RangeEntry(first, second, third, fourth, fifth);
            this.entries.add(entry);
            ++i;
        }
    }

    /**
     * XORs each value of encodedStrings in [start, end) with key, one char per value; end must not
     * pass the array length.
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
        return state;
    }

    @Override
    public long getLength() {
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(0, 18, 7938);
    }
}
