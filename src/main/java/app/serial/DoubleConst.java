/*
 * Reads an eight-byte double after the tag byte, so the entry spans 9 bytes, and reports
 * Kind.DOUBLE.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;

public class DoubleConst extends BaseHolder implements Typed {
    public final double value;

    @Override
    public long length() {
        return 9;
    }

    public DoubleConst(Table context, ByteReader b) {
        super(context);
        this.value = b.readDouble(1L);
    }

    @Override
    public Kind tag() {
        return Kind.DOUBLE;
    }
}
