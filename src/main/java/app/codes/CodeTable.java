/*
 * Builds a fixed table from integer codes 0 to 8 to names that are rebuilt at class load by XORing
 * slices of an embedded short array with a per-slice key. It also resolves a name back to its code
 * through the table's inverse. Because the static block runs on first use of the class, the table
 * is filled before lookupCode can run. An unmatched name raises a FormatException whose message is
 * decoded the same way and whose argument is the name.
 */
package app.codes;

import g3.ArrayMap;
import g3.LookupMap;
import g3.MapBuilder;
import g3.MapSearch;
import je.FormatException;

public class CodeTable {
	public static final LookupMap<Integer, String> codeMap;

	static {
		// Each put pairs a code with the slice [from, to) of the array; for example
		// decodeString(0, 10, 515) yields a 10-character name from entries 0 to 9, each XORed with
		// 515.
		MapBuilder.Builder<Integer, String> builder = new MapBuilder.Builder<>();
		builder.put(0, decodeString(0, 10, 515));
		builder.put(1, decodeString(10, 20, 3008));
		builder.put(2, decodeString(20, 32, 3468));
		builder.put(3, decodeString(32, 44, 918));
		builder.put(4, decodeString(44, 57, 2045));
		builder.put(5, decodeString(57, 72, 6425));
		builder.put(6, decodeString(72, 90, 6067));
		builder.put(7, decodeString(90, 103, 1293));
		builder.put(8, decodeString(103, 119, 3703));
		//要素がなければ空のマップを使う
		codeMap = builder.size == 0 ? (LookupMap<Integer, String>) (LookupMap) ArrayMap.EMPTY : new ArrayMap<>(builder.entries, builder.size);
	}

	//逆引きマップで名前からコードを探す
	public static int lookupCode(String s) {
		// Searches the inverse view of the code table with the name as key, so a result is the
		// code whose value equals s; null means no entry matched.
		ArrayMap arrayMap = ((ArrayMap) codeMap).inverse;
		Integer num = (Integer) MapSearch.find(arrayMap.keys, arrayMap.values, arrayMap.hashes, arrayMap.index, s);
		if (num == null) {
			throw new FormatException(null, decodeString(119, 149, 5038), new Object[]{s});
		}
		return num;
	}

	//埋め込まれた値をキーでXORして文字列に戻す
	private static String decodeString(int from, int to, int key) {
		short[] encodedString = {624, 631, 610, 631, 618, 608, 558, 627, 630, 631, 2995, 2996, 2977, 2996, 2985, 2979, 3053, 2983, 2981, 2996, 3557, 3554, 3583, 3576, 3565, 3554, 3567, 3561, 3489, 3580, 3577, 3576, 1023, 1016, 997, 994, 1015, 1016, 1013, 1011, 955, 1009, 1011, 994, 1940, 1939, 1931, 1938, 1942, 1944, 2000, 1934, 1929, 1948, 1929, 1940, 1950, 6512, 6519, 6511, 6518, 6514, 6524, 6452, 6512, 6519, 6506, 6509, 6520, 6519, 6522, 6524, 6106, 6109, 6085, 6108, 6104, 6102, 6046, 6096, 6108, 6109, 6080, 6087, 6081, 6086, 6096, 6087, 6108, 6081, 1380, 1379, 1403, 1378, 1382, 1384, 1312, 1385, 1380, 1407, 1384, 1390, 1401, 3614, 3609, 3585, 3608, 3612, 3602, 3674, 3614, 3609, 3587, 3602, 3589, 3601, 3606, 3604, 3602, 5095, 5056, 5080, 5071, 5058, 5063, 5066, 5006, 5059, 5067, 5082, 5062, 5057, 5066, 5006, 5062, 5071, 5056, 5066, 5058, 5067, 5006, 5082, 5079, 5086, 5067, 5012, 5006, 5003, 5085};
		// Produces to - from chars: from equal to to gives an empty string, to below from throws
		// NegativeArraySizeException, and a range past the array end throws
		// ArrayIndexOutOfBoundsException.
		char[] res = new char[to-from];
		for(int i = 0; i < to-from; i++) {
			res[i] = (char) (encodedString[from+i] ^ key);
		}
		return new String(res);
	}

	/**
	 * Carries the offending code as the single format argument for a message decoded from this
	 * nested class's own array.
	 */
	public static class UnknownCodeException extends FormatException {
		public UnknownCodeException(int i) {
			super(null, decodeString(0, 30, 1957), new Object[]{i});
		}

		private static String decodeString(int from, int to, int key) {
			short[] encodedString = {2028, 1995, 2003, 1988, 1993, 1996, 1985, 1925, 1992, 1984, 2001, 1997, 1994, 1985, 1925, 1997, 1988, 1995, 1985, 1993, 1984, 1925, 2001, 2012, 2005, 1984, 1951, 1925, 1920, 1985};
			char[] res = new char[to-from];
			for(int i = 0; i < to-from; i++) {
				res[i] = (char) (encodedString[from+i] ^ key);
			}
			return new String(res);
		}
	}
}
