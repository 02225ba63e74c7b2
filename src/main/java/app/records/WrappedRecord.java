/*
 * Leaves all reading to the EntryTable constructor and only supplies its own getName and toString
 * text. Each is decoded from a separate 31-value slice of encodedStrings with its own key.
 */
package app.records;

import app.io.ByteReader;
import app.serial.Table;

public class WrappedRecord extends EntryTable {

    private static short[] encodedStrings = {
            8251, 8220, 8199, 8221, 8192, 8196, 8204, 8224, 8199, 8223, 8192, 8218, 8192, 8203, 8197, 8204, 8253, 8208, 8217, 8204, 8232, 8199, 8199, 8198,
            8221, 8200, 8221, 8192, 8198, 8199, 8218, 21186, 21221, 21246, 21220, 21241, 21245, 21237, 21209, 21246, 21222, 21241, 21219, 21241, 21234, 21244,
            21237, 21188, 21225, 21216, 21237, 21201, 21246, 21246, 21247, 21220, 21233, 21220, 21241, 21247, 21246, 21219
    };

    public WrappedRecord(ByteReader reader, Table table) {
        super(reader, table);
    }

    /**
     * XORs encodedStrings[start..end) with key; getName uses values 0 to 30 and toString uses 31
     * to 61.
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
        return decode(0, 31, 8297);
    }

    @Override
    public String toString() {
        return decode(31, 62, 21136);
    }
}
