/*
 * Packet wrapping one annotations.ElementValue with a caller-supplied size. The name is decoded
 * from a private XOR table.
 */
package app.protocol;

public final class ReferencePacket extends NodeUpdater {
	public final annotations.ElementValue payload;

    private static short[] encodedText = {
        9854, 9809, 9809, 9808, 9803, 9822, 9803, 9814, 9808, 9809, 9851, 9818, 9817, 9822, 9802, 9811, 9803
        };

	public ReferencePacket(int totalSize, annotations.ElementValue payload) {
		// The payload is stored as given, with no null check.
		super(decodeText(0, 17, 9791), totalSize);
		this.payload = payload;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
