package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.Operand;
import app.serial.Table;

/**
 * A field's ConstantValue attribute: u2 name, u4 length, u2 index of the constant in the pool.
 */
public class FieldRecord extends BaseNode {
    public final int length;
    /** The pool entry of the field's constant value. */
    public final Operand value;

    public FieldRecord(ByteReader reader, Table table) {
        this.length = reader.readInt(2L);
        this.value = table.entryAt(reader.readUnsignedShort(6L));
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        return state.write("ConstantValue " + this.value);
    }

    @Override
    public long getLength() {
        return this.length + 6L;
    }

    @Override
    public String getName() {
        return "ConstantValue";
    }
}
