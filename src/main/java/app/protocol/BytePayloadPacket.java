/*
 * Packet whose total size is taken from the byte payload's length, stored with an int flags value.
 */
package app.protocol;

public final class BytePayloadPacket extends NodeUpdater {
	public final int flags;
	public final byte[] data;

	public BytePayloadPacket(String name, byte[] data, int flags) {
		// The size comes from data.length, so a null data array throws before any field is set.
		super(name, data.length);
		this.flags = flags;
		this.data = data;
	}
}
