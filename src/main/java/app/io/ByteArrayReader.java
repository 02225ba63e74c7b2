/*
 * Reads big-endian values from a byte array at offsets measured from base plus the current
 * position. Bounds are checked through at before any byte is read. Slices and cursors share the
 * same array under a new base, so no bytes are copied, and only skip moves position.
 */
package app.io;

/**
 * The ByteReader and ByteCursor over a byte array: a base offset in the array, and the cursor's
 * position from that base.
 */
public class ByteArrayReader implements ByteCursor {
	public final byte[] data;
	public final long base;
	public long position;

	/**
	 * A base of 0 gives a reader over the whole array.
	 */
	public ByteArrayReader(byte[] data) {
		this(data, 0L);
	}

	public ByteArrayReader(byte[] data, long base) {
		this.data = data;
		this.base = base;
	}

	/**
	 * Turns a relative offset into an absolute array index. An index below 0 or at or past the end
	 * throws IndexOutOfBoundsException carrying both the index and the array length.
	 */
	private int at(long offset) {
		long i = base + position + offset;
		if (i < 0 || i >= data.length)
			throw new IndexOutOfBoundsException("offset " + i + " of " + data.length);
		return (int) i;
	}

	@Override
	public byte readByte(long offset) {
		return data[at(offset)];
	}

	@Override
	public int readUnsignedByte(long offset) {
		return data[at(offset)] & 0xff;
	}

	@Override
	public short readShort(long offset) {
		return (short) readUnsignedShort(offset);
	}

	@Override
	public int readUnsignedShort(long offset) {
		int i = at(offset);
		// The last byte is checked as well, so a value that runs past the end of the array fails
		// with the same message as the first byte would.
		at(offset + 1);
		return ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
	}

	@Override
	public int readInt(long offset) {
		int i = at(offset);
		at(offset + 3);
		return ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
	}

	@Override
	public long readLong(long offset) {
		// The high word comes first: bytes 00 00 00 01 00 00 00 02 give 0x0000000100000002. The
		// mask stops the low int from sign-extending over the high word.
		return ((long) readInt(offset) << 32) | (readInt(offset + 4) & 0xffffffffL);
	}

	@Override
	public float readFloat(long offset) {
		return Float.intBitsToFloat(readInt(offset));
	}

	@Override
	public double readDouble(long offset) {
		return Double.longBitsToDouble(readLong(offset));
	}

	@Override
	public byte[] readBytes(int count, long offset) {
		int i = at(offset);
		// With count 0 only the start is checked, so even an empty read needs its start inside the
		// array.
		if (count > 0)
			at(offset + count - 1);
		byte[] out = new byte[count];
		System.arraycopy(data, i, out, 0, count);
		return out;
	}

	@Override
	public ByteReader sliceAt(long offset) {
		// The new reader's base already includes this reader's current position and starts at
		// position 0, so later skips on this reader do not move it.
		return new ByteArrayReader(data, base + position + offset);
	}

	@Override
	public ByteCursor cursorAt(long offset) {
		return new ByteArrayReader(data, base + position + offset);
	}

	@Override
	public void skip(long count) {
		// Any count is accepted here; bounds are checked only when a read uses the new position.
		position += count;
	}

	@Override
	public long getPosition() {
		return position;
	}
}
