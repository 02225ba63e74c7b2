/*
 * Packet holding one arbitrary value with a fixed size of 2. The name is decoded from a private
 * XOR table.
 */
package app.protocol;

public final class ValuePacket extends NodeUpdater {
	public final Object value;

    private static short[] encodedText = {
        5560, 5524, 5525, 5512, 5519, 5530, 5525, 5519, 5549, 5530, 5527, 5518, 5534
        };

	public ValuePacket(Object value) {
		// The size is always 2, whatever value holds; null is accepted.
		super(decodeText(0, 13, 5627), 2);
		this.value = value;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
