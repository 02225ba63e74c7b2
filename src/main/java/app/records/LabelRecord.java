/*
 * Leaves all reading to the LabelState constructor and only overrides getName, which decodes all
 * 27 values of encodedStrings with one key.
 */
package app.records;

import app.io.ByteReader;
import app.serial.Table;

public class LabelRecord extends LabelState {

    private static short[] encodedStrings = {
            6661, 6690, 6713, 6691, 6718, 6714, 6706, 6686, 6713, 6689, 6718, 6692, 6718, 6709, 6715, 6706, 6678, 6713, 6713, 6712, 6691, 6710, 6691, 6718, 6712,
            6713, 6692
    };

    public LabelRecord(ByteReader reader, Table table) {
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
        return decode(0, 27, 6743);
    }
}
