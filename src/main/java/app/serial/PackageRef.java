/*
 * The constructor reads the package-name ref as an unsigned short at offset 1. resolveEntry
 * fetches that entry through getState().constAt. Every entry spans 3 bytes.
 */
package app.serial;

import app.io.ByteReader;
import app.layout.BaseHolder;

/**
 * A PACKAGE entry: a tag byte plus the 2-byte ref of a package name at offset 1.
 */
public class PackageRef extends BaseHolder {
	public final int nameIndex;

	public PackageRef(Table context, ByteReader reader) {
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
		return "CONSTANT_PACKAGE[" + nameIndex + "]";
	}
}
