/*
 * Record of a name, label, uri and int size, stored without checks. toString quotes the three
 * strings and formats size with BitFlags.asString. Its closing text is a decoded two-character
 * suffix, not a literal brace.
 */
package app.protocol;

import app.types.BitFlags;

public final class NamedEntry {
	public final String name;
	public final String label;
	public final String uri;
	public final int size;

    private static short[] encodedText = {
        19644, 19611, 19611, 19600, 19591, 19638, 19609, 19604, 19590, 19590, 19632, 19611, 19585, 19591, 19596, 19598, 19644, 19611, 19611, 19600, 19591, 19638, 19609, 19604, 19590, 19590, 19643, 19604, 19608, 19600, 19656, 19666, 20570, 20566, 20537, 20483, 20482, 20499, 20484, 20533, 20506, 20503, 20485, 20485, 20536, 20503, 20507, 20499, 20555, 20561, 22478, 22466, 22449, 22410, 22413, 22416, 22422, 22444, 22403, 22415, 22407, 22495, 22469, 19856, 19868, 19965, 19935, 19935, 19929, 19919, 19919, 19962, 19920, 19933, 19931, 19919, 19841, 19943, 19517, 19485
        };

	/**
	 * Any argument may be null; toString then prints "null" between the quote characters.
	 */
	public NamedEntry(String name, String label, String uri, int size) {
		this.name = name;
		this.label = label;
		this.uri = uri;
		this.size = size;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }

	@Override
	public String toString() {
		// Each string field is followed by a literal quote, and four decoded ranges (0-32, 32-50,
		// 50-63, 63-78) open each segment.
		return new StringBuilder()
				.append(decodeText(0, 32, 19701))
				.append(name)
				.append('\'')
				.append(decodeText(32, 50, 20598))
				.append(label)
				.append('\'')
				.append(decodeText(50, 63, 22498))
				.append(uri)
				.append('\'')
				.append(decodeText(63, 78, 19900))
				.append(BitFlags.asString(size))
				.append(decodeText(78, 80, 19552))
				.toString();
	}
}
