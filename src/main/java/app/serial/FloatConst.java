/*
 * Reads a four-byte float after the tag byte, so the entry spans 5 bytes, and reports Kind.FLOAT.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;

public class FloatConst extends BaseHolder implements Typed {
    public final float value;

    @Override
    public long length() {
        return 5;
    }

    public FloatConst(Table context, ByteReader b) {
        super(context);
        this.value = b.readFloat(1L);
    }

    @Override
    public Kind tag() {
        return Kind.FLOAT;
    }
}
