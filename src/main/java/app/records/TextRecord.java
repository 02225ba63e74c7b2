/*
 * Leaves all reading to the LabelState constructor and only overrides getName, which decodes all
 * 25 values of encodedStrings with one key.
 */
package app.records;

import app.io.ByteReader;
import app.serial.Table;

public class TextRecord extends LabelState {

    private static short[] encodedStrings = {
            8180, 8147, 8136, 8146, 8143, 8139, 8131, 8176, 8143, 8149, 8143, 8132, 8138, 8131, 8167, 8136, 8136, 8137, 8146, 8135, 8146, 8143, 8137, 8136, 8149
    };

    public TextRecord(ByteReader reader, Table table) {
        super(reader, table);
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
    public String getName() {
        return decode(0, 25, 8102);
    }
}
