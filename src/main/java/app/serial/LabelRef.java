/*
 * The constructor reads the unsigned-short name ref at offset 1. resolveEntry looks that index up
 * through getState().constAt. The entry always counts as 3 bytes.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;

/**
 * A MODULE entry: a tag byte plus the 2-byte ref of a module name at offset 1.
 */
public class LabelRef extends BaseHolder {
	public final int nameIndex;

	public LabelRef(Table context, ByteReader reader) {
		super(context);
		this.nameIndex = reader.readUnsignedShort(1L);
	}

	public Utf8Entry resolveEntry() {
		return getState().constAt(nameIndex);
	}

	@Override
	public long length() {
		return 3;
	}

	@Override
	public String toString() {
		return "CONSTANT_MODULE[" + nameIndex + "]";
	}
}
