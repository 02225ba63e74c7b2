/*
 * Holds a composite packet with two constructors. The first copies a slice of a DataBuffer into
 * its own buffer. The second builds the same structure with no buffer at all. Both wrap cloned
 * copies of the header and sub-packet arrays as lists. The NodeUpdater name comes from the private
 * XOR table.
 */
package app.protocol;

import app.collect.ArrayUtils;
import app.types.DataBuffer;
import app.util8.CoreUtils;

import java.util.List;

public final class CompositePacket extends NodeUpdater {
	public final int type;
	public final int size;
	public final int extra;
    public final int dataLength;

	public final List<NodeUpdater> subPackets;
	public final List<DescriptorInfo> headers;

	public final DataBuffer payloadBuffer;

    /**
     * Character table read by decodeText; the index ranges and keys passed to it pick out each
     * piece of text.
     */
    private static short[] encodedText = {
        1456, 1436, 1431, 1430, 4538, 4519, 4540, 4538, 4527, 4523, 4534, 4528, 4529, 4491, 4542, 4541, 4531, 4538, 4506, 4529, 4523, 4525, 4534, 4538, 4524, 7462, 7475, 7475, 7477, 7470, 7461, 7474, 7475, 7458, 7476, 922, 950, 957, 956
        };

	public CompositePacket(int totalSize, int size, int versionNumber, int offset, int dataLength, DataBuffer buffer, DescriptorInfo[] headers, NodeUpdater[] subPackets) {
		// The field order differs between constructors: this one fixes type at 0, puts size in
		// size and versionNumber in extra.
		super(decodeText(0, 4, 1523), totalSize);

		CoreUtils.checkNotNull(headers, decodeText(4, 25, 4575));
		CoreUtils.checkNotNull(subPackets, decodeText(25, 35, 7495));

		this.type = 0;
		this.size = size;
		this.extra = versionNumber;
        this.dataLength = dataLength;

        // Copy the packet's slice of the buffer
        DataBuffer dataCopy = new DataBuffer(dataLength);
        // Reads dataLength bytes starting at offset; System.arraycopy throws
        // IndexOutOfBoundsException if offset + dataLength runs past the source storage.
        System.arraycopy(buffer.storage, offset, dataCopy.storage, 0, dataLength);

		this.payloadBuffer = dataCopy;
		// The arrays are cloned before wrapping, so later writes to the caller's arrays do not
		// reach these lists; the elements themselves are shared.
		this.subPackets = ArrayUtils.asList(subPackets.clone());
		this.headers = ArrayUtils.asList(headers.clone());
	}

	/**
	 * This constructor runs no null checks, so a null headers or subPackets array fails with a
	 * NullPointerException at clone().
	 */
	public CompositePacket(int totalSize, int type, int dataLength, int maxVersion, int flags, DescriptorInfo[] headers, NodeUpdater[] subPackets) {
		super(decodeText(35, 39, 985), totalSize);
		// Here maxVersion lands in size and flags in extra, so readers of those fields must know
		// which constructor built the packet.
		this.size = maxVersion;
		this.extra = flags;
        this.type = type;
        this.dataLength = dataLength;
		this.payloadBuffer = null;
		this.subPackets = ArrayUtils.asList(subPackets.clone());
		this.headers = ArrayUtils.asList(headers.clone());
	}

    /**
     * Builds a string from encodedText[start..end), XORing each entry with key. For example, (0,
     * 4, k) yields four characters.
     */
    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
