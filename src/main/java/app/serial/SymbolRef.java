/*
 * A 3-byte entry. The constructor reads the descriptor ref at offset 1 as an unsigned short, and
 * resolveEntry fetches that text entry through getState().constAt.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;

/**
 * A METHOD_TYPE entry: a tag byte plus the 2-byte ref of a method descriptor at offset 1.
 */
public class SymbolRef extends BaseHolder {
	public final int descriptorIndex;

	public SymbolRef(Table context, ByteReader reader) {
		super(context);
		this.descriptorIndex = reader.readUnsignedShort(1L);
	}

	public Utf8Entry resolveEntry() {
		return getState().constAt(descriptorIndex);
	}

	@Override
	public long length() {
		return 3;
	}

	@Override
	public String toString() {
		return "CONSTANT_METHOD_TYPE[" + descriptorIndex + "]";
	}
}
