/*
 * Inherits all reading, grouping and visiting from NestedListRecord and only overrides getName,
 * which decodes all 36 values of encodedStrings with a single key.
 */
package app.records;

import app.io.ByteReader;
import app.serial.Table;

public class GroupListRecord extends NestedListRecord {

    private static short[] encodedStrings = {
            4150, 4113, 4106, 4112, 4109, 4105, 4097, 4141, 4106, 4114, 4109, 4119, 4109, 4102, 4104, 4097, 4148, 4101, 4118, 4101, 4105, 4097, 4112, 4097, 4118,
            4133, 4106, 4106, 4107, 4112, 4101, 4112, 4109, 4107, 4106, 4119
    };

    public GroupListRecord(ByteReader reader, Table table) {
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
        return decode(0, 36, 4196);
    }
}
