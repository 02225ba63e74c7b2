/*
 * Reads one string-reference record of a ClassPool at its offset. A ushort string index at 0 gives
 * the short name, a ushort string index at 2 gives the simple name, and an int at 4 indexes the
 * pool's types for the full name. Offsets are looked up anew on each call, and validate only
 * checks the index range.
 */
package metadata;

import base.BaseStringRefEntry;
import app.feed.Loadable;
import pool.ClassPool;

public class StringRefEntry extends BaseStringRefEntry {
    private static short[] encoded = {1242, 1237, 1241, 1232, 1240, 1276};
    public final ClassPool table;
    public final int index;

    public StringRefEntry(ClassPool table, int index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public String getFullName() {
        ClassPool table = this.table;
        // The full name is resolved through table.types rather than table.strings, and its index
        // is a full int, not a ushort.
        return table.types.get(table.data.readInt(table.stringRefEntries.getOffset(this.index) + 4));
    }

    @Override
    public String getSimpleName() {
        ClassPool table = this.table;
        return table.strings.get(table.data.readUshort(table.stringRefEntries.getOffset(this.index) + 2));
    }

    @Override
    public String getShortName() {
        ClassPool table = this.table;
        return table.strings.get(table.data.readUshort(table.stringRefEntries.getOffset(this.index) + 0));
    }

    @Override
    public void validate() throws Loadable.LoadException {
        int index = this.index;
        if (index < 0 || index >= this.table.stringRefEntries.size()) {
            throw new Loadable.LoadException(androidx.activity.result.a_2.a(decode(0, 6, 1212)).append(this.index).toString());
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
