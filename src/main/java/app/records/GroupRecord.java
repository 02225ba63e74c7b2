/*
 * Inherits all reading, grouping and visiting from NestedListRecord and only overrides getName,
 * which decodes all 34 values of encodedStrings with one key.
 */
package app.records;

import app.io.ByteReader;
import app.serial.Table;

public class GroupRecord extends NestedListRecord {

    private static short[] encodedStrings = {
            8612, 8579, 8600, 8578, 8607, 8603, 8595, 8608, 8607, 8581, 8607, 8596, 8602, 8595, 8614, 8599, 8580, 8599, 8603, 8595, 8578, 8595, 8580, 8631, 8600,
            8600, 8601, 8578, 8599, 8578, 8607, 8601, 8600, 8581
    };

    public GroupRecord(ByteReader reader, Table table) {
        super(reader, table);
    }

    /**
     * Rebuilds each name character by XOR-ing the value at start + i with key.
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
        return decode(0, 34, 8694);
    }
}
