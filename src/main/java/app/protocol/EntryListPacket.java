/*
 * Packet listing TaggedValue entries. Its size is computed from the values each entry carries, and
 * the entries become a list. An empty list is used when ArrayUtils reports the array empty.
 */
package app.protocol;

import app.collect.ArrayUtils;

import java.util.Collections;
import java.util.List;

public final class EntryListPacket extends NodeUpdater {
	public final List<TaggedValue> entries;

    private static short[] encodedText = {
        7938, 7983, 7983, 7988, 7987, 7988, 7986, 7969, 7984, 7949, 7973, 7988, 7976, 7983, 7972, 7987
        };

	public EntryListPacket(TaggedValue... entries) {
		// entrySize runs before the super call completes, so every entry and its values list must
		// be non-null at construction.
		super(decodeText(0, 16, 8000), entrySize(entries));
		this.entries = ArrayUtils.isEmpty(entries) ? Collections.emptyList() : ArrayUtils.asList(entries);
	}

	/**
	 * Starts at 2 and adds 2 + 2 per value for each entry. Two entries with 1 and 3 values give 2
	 * + 4 + 8 = 14, and no entries give 2.
	 */
	private static int entrySize(TaggedValue[] entries) {
		int i = 2;
		for (TaggedValue entry : entries) {
			i += entry.values.size() * 2 + 2;
		}
		return i;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
