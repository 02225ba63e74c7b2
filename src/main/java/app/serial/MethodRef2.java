/*
 * Reads two unsigned shorts, at offsets 1 and 3, so length is 1 + 2 + 2 = 5. Both resolve methods
 * go through getState().constAt. resolveName returns the descriptor entry and resolveClass returns
 * the name entry.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;

/**
 * A name-and-type entry: a tag byte, the 2-byte ref of the member's name at offset 1 and of its
 * descriptor at offset 3.
 */
public class MethodRef2 extends BaseHolder {
	public final int nameIndex;
	public final int descriptorIndex;

	public MethodRef2(Table context, ByteReader reader) {
		super(context);
		this.nameIndex = reader.readUnsignedShort(1L);
		this.descriptorIndex = reader.readUnsignedShort(3L);
	}

	/** The member's descriptor. */
	public Utf8Entry resolveName() {
		return getState().constAt(descriptorIndex);
	}

	/** The member's name. */
	public Utf8Entry resolveClass() {
		return getState().constAt(nameIndex);
	}

	@Override
	public long length() {
		return 5;
	}

	@Override
	public String toString() {
		return "CONSTANT_NameAndType[" + nameIndex + "," + descriptorIndex + "]";
	}
}
