/*
 * Reads one string-list record of a ClassPool. The int at offset 4 indexes the name in the pool's
 * strings, and the int at offset 8 points into extraData at a count followed by that many ushort
 * string indices. Nothing is cached, so each call looks up the record's offset in the pool again.
 */
package metadata;

import base.LabelState;
import collect.ArrayBackedList;
import collect.ListCursor;
import collect.Node;
import emitter.FixedSizeList;
import app.feed.Loadable;
import java.util.List;
import pool.ClassPool;

public class StringListEntry extends LabelState {
    private static short[] encoded = {741, 743, 762, 737, 762, 725};
    public final ClassPool table;
    public final int index;

    public StringListEntry(ClassPool table, int index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public String getName() {
        ClassPool table = this.table;
        return table.strings.get(table.data.readInt(table.stringListEntries.getOffset(this.index) + 4));
    }

    @Override
    public List<String> getValues() {
        ClassPool table = this.table;
        int offset = table.data.readInt(table.stringListEntries.getOffset(this.index) + 8);
        // A pointer of zero or less means the record has no values, and the shared empty list is
        // returned.
        if (offset > 0) {
            int count = this.table.extraData.readInt(offset + 0);
            offset += 4;
            final int start = offset;
            // The list reads lazily: item i is the ushort at start + 2 * i, looked up in strings
            // on each access. Example: if pointer 40 holds count 3, the entries sit at 44, 46 and
            // 48, and readItem(1) reads 46.
            return new FixedSizeList() {
                @Override
                public Object readItem(int position) {
                    ClassPool pool = StringListEntry.this.table;
                    return (String) pool.strings.get(pool.extraData.readUshort(position * 2 + start));
                }

                @Override
                public int size() {
                    return count;
                }
            };
        }
        ListCursor<Object> emptyCursor = Node.EMPTY_CURSOR;
        return (List<String>) (List) ArrayBackedList.EMPTY;
    }

    @Override
    public void validate() throws Loadable.LoadException {
        int index = this.index;
        // Only the index range is checked; the name and value offsets are not.
        if (index < 0 || index >= this.table.stringListEntries.size()) {
            throw new Loadable.LoadException(androidx.activity.result.a_2.a(decode(0, 6, 661)).append(this.index).toString());
        }
    }

    // XOR-decodes a slice of the encoded table
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }

        return new String(chars);
    }
}
