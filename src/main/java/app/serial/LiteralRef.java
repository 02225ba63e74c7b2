/*
 * valueIndex is read as an unsigned short at offset 1 and widened to long. value starts null, and
 * nothing here sets it. tag reports Kind.OBJECT, and length is always 3.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;
import app.typemodel.Kind;

/**
 * A string constant: a tag byte plus the 2-byte ref of its text at offset 1. value caches the
 * text as it is written in source.
 */
public class LiteralRef extends BaseHolder implements Typed {
	public final long valueIndex;
	public String value;

	public LiteralRef(Table context, ByteReader reader) {
		super(context);
		this.valueIndex = reader.readUnsignedShort(1L);
	}

	@Override
	public long length() {
		return 3;
	}

	@Override
	public Kind tag() {
		return Kind.OBJECT;
	}

	@Override
	public String toString() {
		return "CONSTANT_String[" + valueIndex + "]";
	}
}
