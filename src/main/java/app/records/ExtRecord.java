/*
 * Leaves all reading to the EntryTable constructor and only supplies its own getName and toString
 * text, each built by decode from a separate slice of encodedStrings.
 */
package app.records;

import app.io.ByteReader;
import app.serial.Table;

public class ExtRecord extends EntryTable {

    private static short[] encodedStrings = {
            6830, 6793, 6802, 6792, 6805, 6801, 6809, 6826, 6805, 6799, 6805, 6814, 6800, 6809, 6824, 6789, 6796, 6809, 6845, 6802, 6802, 6803, 6792, 6813,
            6792, 6805, 6803, 6802, 6799, 16491, 16460, 16471, 16461, 16464, 16468, 16476, 16495, 16464, 16458, 16464, 16475, 16469, 16476, 16493, 16448,
            16457, 16476, 16504, 16471, 16471, 16470, 16461, 16472, 16461, 16464, 16470, 16471, 16458
    };

    public ExtRecord(ByteReader reader, Table table) {
        super(reader, table);
    }

    /**
     * XORs encodedStrings[start..end) with key; getName uses values 0 to 28 and toString uses 29
     * to 57, each with its own key.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public String getName() {
        return decode(0, 29, 6908);
    }

    @Override
    public String toString() {
        return decode(29, 58, 16441);
    }
}
