/*
 * Turns a packet of (offset, line) ranges into a dense table that answers a line for any offset
 * from 0 to maxValue.
 */
package app.format3;

import app.protocol.IntRange;
import app.protocol.RangeListPacket;
import app.util8.CoreUtils;

import java.util.Arrays;

public class LineMap implements LineLookup {

	private static short[] encoded = {2556, 2549, 2549, 2528, 2550, 2535};

	public final int size;
	public final int[] lines;

	/**
	 * Every range.start must lie within 0..maxValue, or the indexing throws. With maxValue 5 and
	 * ranges 0→10 and 3→12, the table becomes [10, 10, 10, 12, 12, 12]. Offsets before the first
	 * entry keep -100.
	 */
	public LineMap(RangeListPacket packet) {
		size = packet.maxValue;
		lines = new int[size + 1];
		Arrays.fill(lines, -100);

		for (IntRange range : packet.ranges) {
			lines[range.start] = range.end;
		}

		// offsets without an entry take the line of the closest preceding entry
		int last = lines[0];
		for (int i = 1; i < size + 1; i++) {
			if (lines[i] == -100) {
				lines[i] = last;
			} else {
				last = lines[i];
			}
		}
	}

	private static String decode(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			chars[i] = (char) (encoded[start + i] ^ key);
		}
		return new String(chars);
	}

	@Override
	public int lineAt(int offset) {
		CoreUtils.checkNonNegative(offset, decode(0, 6, 2451));
		// Offsets past the table clamp to its last entry, so any offset above size returns the
		// line of offset size.
		if (offset > size) {
			offset = size;
		}
		return lines[offset];
	}
}
