package app.records;

import androidx.activity.result.d_2;
import analysis.Pair;
import app.element.Element;
import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.Table;
import java.util.ArrayList;
import java.util.List;

/**
 * An annotations attribute: the annotations of a class, field or method, in read order.
 */
public abstract class LabelState extends BaseNode {
    public final int length;
    public final List<Element> entries;

    public LabelState(ByteReader reader, Table table) {
        this.length = reader.readInt(2L);
        int count = reader.readUnsignedShort(6L);
        this.entries = new ArrayList<>(count);
        long offset = 8L;
        for (int i = 0; i < count; i++) {
            Pair<Long, Element> pair = ElementReader.read(reader, offset, table);
            offset = pair.first;
            this.entries.add(pair.second);
        }
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        for (Element entry : this.entries) {
            if (!entry.hidden) entry.apply(writer).writeSeparator();
        }
        return writer;
    }

    @Override
    public long getLength() {
        return this.length + 6L;
    }

    @Override
    public void onResult(d_2 collector) {
        for (Element entry : this.entries) entry.visit(collector);
    }
}
