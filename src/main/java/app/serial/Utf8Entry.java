/*
 * The constructor reads the byte count, then takes the two length bytes and that many text bytes
 * from offset 1 and decodes them with DataInputStream.readUTF. A malformed encoding becomes a
 * LoadException carrying the IOException's message.
 */
package app.serial;

import app.config.LoadException;
import app.io.ByteReader;
import app.layout.BaseHolder;
import app.resolve.Resolver;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A text entry: a tag byte, a 2-byte length at offset 1, then that many bytes of the class
 * file's modified UTF-8.
 */
public class Utf8Entry extends BaseHolder {
	public final int byteLength;
	public final String text;

	public Utf8Entry(Table context, ByteReader reader, Resolver options) {
		super(context);
		this.byteLength = reader.readUnsignedShort(1L);
		// The length and bytes together are exactly what DataInput.readUTF reads.
		byte[] raw = reader.readBytes(byteLength + 2, 1L);
		try {
			this.text = new DataInputStream(new ByteArrayInputStream(raw)).readUTF();
		} catch (IOException e) {
			throw new LoadException("bad text entry in the constant pool: " + e.getMessage());
		}
	}

	@Override
	public long length() {
		// 3 is the tag byte plus the two length bytes, so byteLength 5 gives 8.
		return 3L + byteLength;
	}

	@Override
	public String toString() {
		return "CONSTANT_Utf8[" + text + "]";
	}
}
