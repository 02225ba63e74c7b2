/*
 * Parses a string into a Kind, first looking it up by name in Kind.registry and otherwise reading
 * an integer start with an optional integer end after a separator. A null input returns null,
 * unparsable text raises LoadException naming the text, and any result below Kind.NONE raises
 * IllegalArgumentException.
 */
package app.resolve;

import app.config.LoadException;
import app.config.Kind;
import format.MessageFormatter;

import java.util.LinkedHashMap;

public class RangeConverter implements VoidConverter<Kind> {
	private static short[] encodedRange = { 4894, 4972, 4335, 4288, 4301, 4319, 4319, 4236, 4298, 4293, 4288, 4297,
			4236, 4314, 4297, 4318, 4319, 4293, 4291, 4290, 4236, 4312, 4291, 4291, 4236, 4297, 4301, 4318, 4288, 4309,
			4226, 9334, 9300, 9307, 9234, 9281, 9237, 9285, 9300, 9287, 9286, 9296, 9237, 9302, 9305, 9300, 9286, 9286,
			9299, 9308, 9305, 9296, 9237, 9283, 9296, 9287, 9286, 9308, 9306, 9307, 9237 };

	// name or start and optional end
	@Override
	public Object convert(Object from, Object arg, Object resolver) {
		String str = (String) from;
		Void ignored = (Void) arg;
		Kind range = null;
		if (str != null) {
			range = (Kind) ((LinkedHashMap) Kind.registry).get(str);
			if (range == null) {
				String[] spl = str.split(decodeChars(0, 2, 4930), 2);
				try {
					int pos = Integer.parseInt(spl[0]);
					// Without a second part lim is 0; the split limit of 2 keeps any further
					// separators inside the second part, which then fails to parse.
					int lim = (spl.length == 2 ? Integer.parseInt(spl[1]) : 0);
					range = new Kind(pos, lim, null);
				} catch (Exception e) {
					throw new LoadException(MessageFormatter.format(decodeChars(31, 61, 9269), str));
				}
			}
			// Applies to registry hits as well as parsed values.
			if (range.isBelow(Kind.NONE))
				throw new IllegalArgumentException(decodeChars(2, 31, 4268));
		}
		return range;
	}

	private static String decodeChars(int start, int end, int key) {
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char) (encodedRange[start + i] ^ key);
		}
		return new String(result);
	}
}
