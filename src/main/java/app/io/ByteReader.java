/*
 * The read contract for class-file bytes: each value is assembled most significant byte first, at
 * an offset from the reader's start.
 */
package app.io;

/**
 * Big-endian reads from a class file's bytes, at offsets relative to where this reader starts.
 */
public interface ByteReader {
	/** A signed byte. */
	byte readByte(long offset);

	/**
	 * A value from 0 to 255.
	 */
	int readUnsignedByte(long offset);

	/** A signed 16-bit value. */
	short readShort(long offset);

	/**
	 * A value from 0 to 65535.
	 */
	int readUnsignedShort(long offset);

	/** A signed 32-bit value. */
	int readInt(long offset);

	long readLong(long offset);

	float readFloat(long offset);

	double readDouble(long offset);

	byte[] readBytes(int count, long offset);

	/** A reader starting at the given offset. */
	ByteReader sliceAt(long offset);

	/** A cursor starting at the given offset, with its own moving position. */
	ByteCursor cursorAt(long offset);
}
