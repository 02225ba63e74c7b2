/*
 * Reads one member record of a ClassPool: a ushort kind at offset 0 and a ushort target index at
 * offset 4. resolveTarget maps the kind to the entry class for the target, StringRefEntry for
 * kinds 0 to 3 and FieldRefValue for kinds 4 to 8. validate checks both the index range and that
 * the kind is one of these.
 */
package metadata;

import base.Checks;
import errors.FormatException;
import app.feed.Loadable;
import pool.ClassPool;

public class MemberEntry extends Checks {
    private static short[] encoded = {4460, 4427, 4435, 4420, 4425, 4428, 4417, 4357, 4424, 4416, 4433, 4429, 4426, 4417,
            4357, 4429, 4420, 4427, 4417, 4425, 4416, 4357, 4433, 4444, 4437, 4416, 4383, 4357, 4352, 4417, 5726, 5718,
            5703, 5723, 5724, 5719, 5723, 5714, 5725, 5719, 5727, 5718, 5747};
    public final ClassPool table;
    public final int index;
    public final int offset;

    public MemberEntry(ClassPool table, int index) {
        this.table = table;
        this.index = index;
        this.offset = table.memberEntries.getOffset(index);
    }

    @Override
    public int getKind() {
        return this.table.data.readUshort(this.offset + 0);
    }

    @Override
    public Loadable resolveTarget() {
        // The target index is read before the kind is checked, and the new entry is only
        // constructed, not validated. Example: kind 5 with target index 12 gives
        // FieldRefValue(table, 12).
        int targetIndex = this.table.data.readUshort(this.offset + 4);
        Loadable target;
        switch (this.getKind()) {
            case 0:
            case 1:
            case 2:
            case 3:
                target = new StringRefEntry(this.table, targetIndex);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                target = new FieldRefValue(this.table, targetIndex);
                break;
            default:
                // Any other kind, including 9 and above, is reported with the kind value.
                Object[] args = {this.getKind()};
                throw new FormatException(null, decode(0, 30, 4389), args);
        }

        return target;
    }

    @Override
    public void validate() throws Loadable.LoadException {
        int index = this.index;
        String prefix = decode(30, 43, 5683);
        // The range check runs first. A FormatException from resolveTarget is rethrown as a
        // LoadException with the same message prefix and the original as cause, so callers of
        // validate see only LoadException.
        if (index < 0 || index >= this.table.memberEntries.size()) {
            throw new Loadable.LoadException(androidx.activity.result.a_2.a(prefix).append(this.index).toString());
        }
        try {
            this.resolveTarget();
            return;
        } catch (FormatException e) {
            throw new Loadable.LoadException(androidx.activity.result.a_2.a(prefix).append(this.index).toString(), e);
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
