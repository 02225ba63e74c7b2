/*
 * Base for records that hold a list of groups, where each group is a list of Elements read by
 * ElementReader. The group count is one byte at offset 6, and each group begins with an
 * unsigned-short element count. Elements vary in size, so ElementReader hands back the next offset
 * along with each element. onResult visits every element of every group in order, and apply writes
 * nothing.
 */
package app.records;

import analysis.Pair;
import androidx.activity.result.d_2;
import app.element.Element;
import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.Table;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class NestedListRecord extends BaseNode {

    /**
     * Read from offset 2; getLength treats it as the body length.
     */
    public final int tag;
    public final List<List<Element>> groups;

    public NestedListRecord(ByteReader reader, Table table) {
        this.tag = reader.readInt(2L);
        // The count is stored as a signed byte, so only values 0 to 127 make the loop run; a
        // negative value yields no groups.
        byte groupCount = reader.readByte(6L);

        this.groups = new ArrayList<>();
        long offset = 7;
        int j = 0;

        while (j < groupCount) {
            List<Element> group = new ArrayList<>();
            int elementCount = reader.readUnsignedShort(offset);
            offset += 2;
            int i = 0;
            while (i < elementCount) {
                Pair pair = ElementReader.read(reader, offset, table);
                // pair.first is the offset just past the element, where the next element or the
                // next group's count begins.
                offset = (Long) pair.first;
                group.add((Element) pair.second);
                ++i;
            }
            this.groups.add(group);
            ++j;
        }
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        return state;
    }

    @Override
    public long getLength() {
        long result = this.tag + 6L;
        return result;
    }

    /**
     * Returns null rather than throwing for an index out of range, such as -1 or groups.size().
     */
    public List<Element> getGroup(int index) {
        if (index < 0 || index >= this.groups.size()) {
            return null;
        }
        return this.groups.get(index);
    }

    @Override
    public void onResult(d_2 visitor) {
        Iterator<List<Element>> groupIterator = this.groups.iterator();
        while (groupIterator.hasNext()) {
            Iterator<Element> elementIterator = groupIterator.next().iterator();
            while (elementIterator.hasNext()) {
                elementIterator.next().visit(visitor);
            }
        }
    }
}
