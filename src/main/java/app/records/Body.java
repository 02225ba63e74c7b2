package app.records;

import app.config.Kind;
import app.io.ByteReader;
import app.layout.ExecutionContext;
import app.output.CodeWriter;
import app.rules.LayoutCompiler;
import app.serial.Table;
import app.tree7.FlowNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import resolver.Version;

/**
 * A method's code attribute: u2 name, u4 length, u2 max stack, u2 max locals, u4 code length, the
 * code, the exception table (u2 count, 8 bytes an entry) and its own attributes. The code is
 * analysed on first use into the method's statement tree.
 */
public class Body extends BaseNode {
    public final Table table;
    public final Kind kind;
    /** The attribute's length after its 6-byte header. */
    public final int size;
    public final int maxStack;
    /** Local slots the method uses (max_locals). */
    public final int limit;
    /** The code bytes. */
    public final ByteReader reader;
    /** Length of the code in bytes. */
    public final int length;
    /** The exception table's entries, in order. */
    public final List<Version> versions;
    /** The code attribute's own attributes (line numbers, local variables...) by name. */
    public final Map<String, BaseNode> attributes = new HashMap<>();
    /** The method this code belongs to; set by the method when it reads its attributes. */
    public ExecutionContext method;
    /** The analysis of the code, made on first use; its result is the statement tree. */
    public LayoutCompiler layout;

    public Body(ByteReader reader, Table table, Kind kind) {
        this.table = table;
        this.kind = kind;
        this.size = reader.readInt(2L);
        this.maxStack = reader.readUnsignedShort(6L);
        this.limit = reader.readUnsignedShort(8L);
        this.length = reader.readInt(10L);
        this.reader = reader.sliceAt(14L);
        long at = 14L + this.length;
        int handlers = reader.readUnsignedShort(at);
        at += 2L;
        this.versions = new ArrayList<>(handlers);
        for (int i = 0; i < handlers; i++, at += 8L) {
            this.versions.add(new Version(reader.readUnsignedShort(at), reader.readUnsignedShort(at + 2L),
                    reader.readUnsignedShort(at + 4L), reader.readUnsignedShort(at + 6L)));
        }
        int count = reader.readUnsignedShort(at);
        List<BaseNode> records = new ArrayList<>(count);
        app.collect2.Utils.readRecords(reader.sliceAt(at + 2L), count, records,
                new app.request.RequestFactory(table, kind));
        for (BaseNode record : records) {
            this.attributes.put(record.getName(), record);
        }
    }

    /** The analysed statement tree of the code (built once, by the layout compiler). */
    public FlowNode getFlow() {
        if (this.layout == null) {
            this.layout = new LayoutCompiler(this);
            this.layout.state = this.method;
        }
        return this.layout.compile(this.method.config);
    }

    @Override
    public CodeWriter apply(CodeWriter out) {
        return out;
    }

    @Override
    public long getLength() {
        return this.size + 6L;
    }

    @Override
    public String getName() {
        return "Code";
    }
}
