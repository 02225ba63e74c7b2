/*
 * Reads a count at offset 6, then that many two-byte class indices from offset 8, looking each one
 * up in the Table as a ClassRef. onResult resolves each ref in list order and passes the resulting
 * type to visitor.x. apply writes nothing, getLength adds six header bytes, and getName decodes
 * all ten values.
 */
package app.records;

import androidx.activity.result.d_2;
import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.ClassRef;
import app.serial.Table;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RefListRecord extends BaseNode {

    /**
     * Keeps the record's order, and duplicate indices stay as separate entries.
     */
    public final List<ClassRef> items;
    public final int length;

    private static short[] encodedStrings = {
            725, 744, 755, 757, 736, 740, 761, 767, 766, 739
    };

    public RefListRecord(ByteReader reader, Table table) {
        this.items = new ArrayList<>();
        this.length = reader.readInt(2L);
        int count = reader.readUnsignedShort(6L);
        var offset = 8L;
        int i = 0;
        while (i < count) {
            // Index i is read at 8 + 2*i; for example, the fourth (i = 3) is read at offset 14.
            var classIndex = reader.readUnsignedShort(offset);
            java.util.List<ClassRef> items = this.items;
            var classRef = table.classAt(classIndex);
            items.add(classRef);
            offset += 2;
            ++i;
        }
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
        return state;
    }

    @Override
    public long getLength() {
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(0, 10, 656);
    }

    @Override
    public void onResult(d_2 visitor) {
        Iterator<ClassRef> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            // Resolution happens here, when the record is visited, not while it is parsed.
            visitor.x(iterator.next().resolve());
        }
    }
}
