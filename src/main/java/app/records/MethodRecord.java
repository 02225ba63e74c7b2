package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.Table;
import app.serial.Utf8Entry;

/**
 * An attribute the engine recognises but takes nothing from: it keeps the attribute's own name
 * (read from the pool) and its length, so the attributes after it are found, and writes nothing.
 */
public class MethodRecord extends BaseNode {
    public final String name;
    public final int length;

    public MethodRecord(ByteReader reader, Table table) {
        this.name = ((Utf8Entry) table.entryAt(reader.readUnsignedShort(0L))).text;
        this.length = reader.readInt(2L);
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        return writer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getLength() {
        return this.length + 6L;
    }
}
