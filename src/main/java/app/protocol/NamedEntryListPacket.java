/*
 * Packet carrying a list of NamedEntry objects with a caller-supplied total size. The name is
 * decoded from a private XOR table.
 */
package app.protocol;

import java.util.List;

public final class NamedEntryListPacket extends NodeUpdater {
	public final List<NamedEntry> entries;

    private static short[] encodedText = {
        5360, 5335, 5335, 5340, 5323, 5370, 5333, 5336, 5322, 5322, 5340, 5322
        };

	public NamedEntryListPacket(int totalSize, List<NamedEntry> entries) {
		super(decodeText(0, 12, 5305), totalSize);
		// The caller's list is stored directly, so later changes to it show through entries.
		this.entries = entries;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
