/*
 * Reads one constant record of a ClassPool as a lazily opened sequence of items. The record's int
 * at its offset points to the item data, and each accessor opens a reader and picks an item by
 * position. Item 0 must have value type 22 and yields the target, item 1 must have type 23 and
 * yields the string, item 2 must have type 21 and yields the value, and any items after the third
 * form the list. Every accessor first requires at least three items and throws FormatException
 * otherwise, while validate only checks the index range.
 */
package metadata;

import base.BaseConstantEntry;
import emitter.AbstractEmitter;
import errors.FormatException;
import app.feed.Author;
import app.feed.Loadable;
import app.feed.Source;
import java.util.ArrayList;
import java.util.List;
import pool.ClassPool;
import values.Element;
import values.Node;
import values.ProgressLogger;
import values.ValueNode;

public class ConstantEntry extends BaseConstantEntry {
    private static short[] encoded = {6999, 6997, 7000, 7000, 7019, 6983, 7005, 6976, 6993, 7019, 6929, 6992, 7170, 7205,
            7229, 7210, 7207, 7202, 7215, 7275, 7214, 7205, 7208, 7204, 7215, 7214, 7215, 7275, 7229, 7210, 7207, 7230,
            7214, 7275, 7231, 7218, 7227, 7214, 7275, 7267, 7278, 7215, 7266, 7275, 7213, 7204, 7225, 7275, 7231, 7203,
            7214, 7275, 7224, 7214, 7208, 7204, 7205, 7215, 7275, 7202, 7231, 7214, 7206, 7275, 7202, 7205, 7275, 7208,
            7210, 7207, 7207, 7275, 7224, 7202, 7231, 7214, 7275, 7278, 7215, 9747, 9780, 9772, 9787, 9782, 9779, 9790,
            9850, 9785, 9787, 9782, 9782, 9850, 9769, 9779, 9774, 9791, 9850, 9779, 9774, 9791, 9783, 9824, 9850, 9783,
            9775, 9769, 9774, 9850, 9785, 9781, 9780, 9774, 9787, 9779, 9780, 9850, 9787, 9774, 9850, 9782, 9791, 9787,
            9769, 9774, 9850, 9833, 9850, 9791, 9780, 9774, 9768, 9779, 9791, 9769, 9844, 5958, 5985, 6009, 5998, 5987,
            5990, 5995, 5935, 5996, 5998, 5987, 5987, 5935, 6012, 5990, 6011, 5994, 5935, 5990, 6011, 5994, 5986, 5941,
            5935, 5986, 6010, 6012, 6011, 5935, 5996, 5984, 5985, 6011, 5998, 5990, 5985, 5935, 5998, 6011, 5935, 5987,
            5994, 5998, 6012, 6011, 5935, 5948, 5935, 5994, 5985, 6011, 6013, 5990, 5994, 6012, 5921, 301, 303, 290,
            290, 317, 295, 314, 299, 270, 933, 898, 922, 909, 896, 901, 904, 972, 905, 898, 911, 899, 904, 905, 904,
            972, 922, 909, 896, 921, 905, 972, 920, 917, 924, 905, 972, 964, 969, 904, 965, 972, 906, 899, 926, 972,
            920, 900, 905, 972, 927, 905, 911, 899, 898, 904, 972, 901, 920, 905, 897, 972, 901, 898, 972, 911, 909,
            896, 896, 972, 927, 901, 920, 905, 972, 969, 904, 5094, 5057, 5081, 5070, 5059, 5062, 5067, 5007, 5068,
            5070, 5059, 5059, 5007, 5084, 5062, 5083, 5066, 5007, 5062, 5083, 5066, 5058, 5013, 5007, 5058, 5082, 5084,
            5083, 5007, 5068, 5056, 5057, 5083, 5070, 5062, 5057, 5007, 5070, 5083, 5007, 5059, 5066, 5070, 5084, 5083,
            5007, 5020, 5007, 5066, 5057, 5083, 5085, 5062, 5066, 5084, 4993, 1630, 1657, 1633, 1654, 1659, 1662, 1651,
            1591, 1650, 1657, 1652, 1656, 1651, 1650, 1651, 1591, 1633, 1654, 1659, 1634, 1650, 1591, 1635, 1646, 1639,
            1650, 1591, 1599, 1586, 1651, 1598, 1591, 1649, 1656, 1637, 1591, 1635, 1663, 1650, 1591, 1649, 1662, 1637,
            1636, 1635, 1591, 1662, 1635, 1650, 1658, 1591, 1662, 1657, 1591, 1652, 1654, 1659, 1659, 1591, 1636, 1662,
            1635, 1650, 1591, 1586, 1651, 4347, 4316, 4292, 4307, 4318, 4315, 4310, 4242, 4305, 4307, 4318, 4318, 4242,
            4289, 4315, 4294, 4311, 4242, 4315, 4294, 4311, 4319, 4232, 4242, 4319, 4295, 4289, 4294, 4242, 4305, 4317,
            4316, 4294, 4307, 4315, 4316, 4242, 4307, 4294, 4242, 4318, 4311, 4307, 4289, 4294, 4242, 4225, 4242, 4311,
            4316, 4294, 4288, 4315, 4311, 4289, 4252};
    /**
     * Offset of the item data, read from the pool on first use; -1 means not read yet.
     */
    public int cachedOffset;
    public final ClassPool table;
    public final int index;
    public final int offset;

    public ConstantEntry(ClassPool table, int index) {
        this.cachedOffset = -1;
        this.table = table;
        this.index = index;
        // Location of this record inside the pool data, fixed at construction.
        this.offset = table.constantEntries.getOffset(index);
    }

    public final AbstractEmitter openReader() {
        ClassPool table = this.table;
        // The pointer is read once and then reused. A stored value that is still negative would be
        // read again on the next call.
        if (this.cachedOffset < 0) {
            this.cachedOffset = table.data.readInt(this.offset);
        }

        int cachedOffset = this.cachedOffset;
        AbstractEmitter reader;
        // Zero marks a record without item data and yields the shared empty reader. Any other
        // value is the position where a new PoolEmitter starts.
        if (cachedOffset == 0) {
            reader = AbstractEmitter.EMPTY;
        } else {
            reader = new AbstractEmitter.PoolEmitter(table, cachedOffset);
        }

        return reader;
    }

    @Override
    public Author resolveValue() {
        AbstractEmitter reader = this.openReader();
        if (reader.getItemCount() < 3) {
            Object[] args = new Object[0];
            throw new FormatException(null, decode(79, 135, 9818), args);
        } else {
            // Skips items 0 and 1 so that next() returns item 2. A value of another type is
            // reported with its type and this entry's index.
            reader.skip();
            reader.skip();
            Element element = reader.next();
            if (element.getValueType() == 21) {
                return ((Node) element).getValue();
            } else {
                Object[] args = {element.getValueType(), this.index};
                throw new FormatException(null, decode(12, 79, 7243), args);
            }
        }
    }

    @Override
    public List<? extends Element> readList() {
        ArrayList list = new ArrayList<>();
        AbstractEmitter reader = this.openReader();
        // Exactly three items give an empty list. Otherwise items 0 to 2 are skipped and the rest
        // are collected until next() returns null. Example: five items give a list holding items 3
        // and 4.
        if (reader.getItemCount() < 3) {
            Object[] args = new Object[0];
            throw new FormatException(null, decode(135, 191, 5903), args);
        } else if (reader.getItemCount() == 3) {
            return list;
        } else {
            reader.skip();
            reader.skip();
            reader.skip();
            for (Element element = reader.next(); element != null; element = reader.next()) {
                list.add(element);
            }

            return list;
        }
    }

    @Override
    public void validate() throws Loadable.LoadException {
        int index = this.index;
        // Only the index is checked against the pool's count; item contents are checked lazily by
        // the accessors.
        if (index < 0 || index >= this.table.constantEntries.size()) {
            throw new Loadable.LoadException(androidx.activity.result.a_2.a(decode(191, 200, 334)).append(this.index).toString());
        }
    }

    @Override
    public String getString() {
        AbstractEmitter reader = this.openReader();
        if (reader.getItemCount() < 3) {
            Object[] args = new Object[0];
            throw new FormatException(null, decode(267, 323, 5039), args);
        } else {
            // Skips item 0 so that next() returns item 1, which must have type 23.
            reader.skip();
            Element element = reader.next();
            if (element.getValueType() == 23) {
                return ((ValueNode) element).getValue();
            } else {
                Object[] args = {element.getValueType(), this.index};
                throw new FormatException(null, decode(200, 267, 1004), args);
            }
        }
    }

    @Override
    public Source getTarget() {
        // The count check and the read use two separately opened readers, and the second reader's
        // next() yields item 0.
        if (this.openReader().getItemCount() < 3) {
            Object[] args = new Object[0];
            throw new FormatException(null, decode(389, 445, 4274), args);
        } else {
            Element element = this.openReader().next();
            if (element.getValueType() == 22) {
                return ((ProgressLogger) element).getValue();
            } else {
                Object[] args = {element.getValueType(), this.index};
                throw new FormatException(null, decode(323, 389, 1559), args);
            }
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

    @Override
    public String describe() {
        Object[] args = {this.index};
        // Formats the index into a fixed pattern taken from the table.
        return String.format(decode(0, 12, 6964), args);
    }
}
