/*
 * Packet listing IntRange values. Its size is 4 per range plus 2, and it records the largest range
 * start seen.
 */
package app.protocol;

import app.collect.ArrayUtils;

import java.util.List;

public final class RangeListPacket extends NodeUpdater {
	public final List<IntRange> ranges;
	public final int maxValue;

    private static short[] encodedText = {
        2534, 2499, 2500, 2511, 2532, 2527, 2503, 2504, 2511, 2520, 2558, 2507, 2504, 2502, 2511
        };

	public RangeListPacket(IntRange[] ranges) {
		// Three ranges give a size of 3 * 4 + 2 = 14.
		super(decodeText(0, 15, 2474), ranges.length * 4 + 2);
		this.ranges = ArrayUtils.asList(ranges.clone());

		// Scans start values only, ignoring end. Starts 5, 2 and 9 give maxValue 9, and an empty
		// array leaves Integer.MIN_VALUE.
		int max = Integer.MIN_VALUE;
		for (IntRange range : ranges) {
			if (range.start > max)
				max = range.start;
		}
		this.maxValue = max;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
