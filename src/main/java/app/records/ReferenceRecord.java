/*
 * Reads the body length at offset 2 and a constant index at offset 6, which table.constAt turns
 * into a Utf8Entry. apply passes a decoded prefix to a_2.a, appends that entry and writes the
 * joined text. getName decodes another slice, and getLength adds six header bytes.
 */
package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.Table;
import app.serial.Utf8Entry;

public class ReferenceRecord extends BaseNode {

    public final int length;
    public final Utf8Entry text;

    private static short[] encodedStrings = {
            5341, 5351, 5353, 5344, 5359, 5370, 5371, 5372, 5355, 5294, 5300, 5294, 6151, 6205, 6195, 6202, 6197, 6176, 6177, 6182, 6193
    };

    public ReferenceRecord(ByteReader reader, Table table) {
        this.length = reader.readInt(2L);
        // The constant is looked up once, while the record is read, and kept for apply.
        this.text = table.constAt(reader.readUnsignedShort(6L));
    }

    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        // The prefix uses values 0 to 11; getName uses values 12 to 20.
        return state.write(androidx.activity.result.a_2.a(decode(0, 12, 5262)).append(this.text).toString());
    }

    @Override
    public long getLength() {
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(12, 21, 6228);
    }
}
