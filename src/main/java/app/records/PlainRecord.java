/*
 * Reads only the body length at offset 2 and nothing more; apply leaves the writer unchanged,
 * getLength adds six header bytes, and getName decodes all 13 values of encodedStrings.
 */
package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;

public class PlainRecord extends BaseNode {

    public final int length;

    private static short[] encodedStrings = {
            4510, 4537, 4524, 4526, 4518, 4480, 4524, 4541, 4505, 4524, 4527, 4513, 4520
    };

    public PlainRecord(ByteReader reader) {
        this.length = reader.readInt(2L);
    }

    /**
     * Each char is the value at start + i XOR key.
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
        return state;
    }

    @Override
    public long getLength() {
        // Even an empty body spans 6 bytes: a length of 0 gives 6.
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(0, 13, 4557);
    }
}
