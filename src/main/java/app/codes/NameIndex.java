/*
 * Holds a public mutable map from nine decoded names to ids 1 through 9, filled once in the static
 * block. It turns a name into its id or throws a FormatException naming the input. Lookups are
 * exact and case-sensitive because they go straight to HashMap.get.
 */
package app.codes;

import java.util.HashMap;

import je.FormatException;

public class NameIndex { 
	public static final HashMap<String, Integer> nameToId = new HashMap<>();

	static {
		// Ids here start at 1, unlike the 0-based codes in CodeTable; a repeated decoded name
		// would overwrite the earlier id, as HashMap.put replaces existing keys.
		nameToId.put(decodeString(0, 13, 4704), 1);
		nameToId.put(decodeString(13, 26, 3820), 2);
		nameToId.put(decodeString(26, 39, 1819), 3);
		nameToId.put(decodeString(39, 53, 8155), 4);
		nameToId.put(decodeString(53, 73, 6237), 5);
		nameToId.put(decodeString(73, 93, 2576), 6);
		nameToId.put(decodeString(93, 114, 5025), 7);
		nameToId.put(decodeString(114, 132, 5345), 8);
		nameToId.put(decodeString(132, 151, 638), 9);
	}

	public static int getIdByName(String name) {
		Integer code = nameToId.get(name);
		// A null name reaches HashMap.get without error and returns null, so it ends here too and
		// raises the same FormatException.
		if (code == null) {
			throw new FormatException(null, decodeString(151, 181, 344), new Object[]{name});
		}
		return code;
	}

	//埋め込まれた値をキーでXORして文字列に戻す
	private static String decodeString(int from, int to, int key) {
		// Slices run back to back, from 0 to 151 for the nine names and from 151 to 181 for the
		// error message.
		short[] encodedString = {4615, 4613, 4622, 4613, 4626, 4617, 4611, 4685, 4613, 4626, 4626, 4623, 4626, 3714, 3715, 3777, 3743, 3737, 3727, 3716, 3777, 3727, 3712, 3725, 3743, 3743, 1909, 1908, 1846, 1896, 1902, 1912, 1907, 1846, 1917, 1906, 1918, 1911, 1919, 8117, 8116, 8182, 8104, 8110, 8120, 8115, 8182, 8118, 8126, 8111, 8115, 8116, 8127, 6196, 6193, 6193, 6200, 6202, 6204, 6193, 6256, 6206, 6193, 6204, 6190, 6190, 6256, 6204, 6206, 6206, 6200, 6190, 6190, 2681, 2684, 2684, 2677, 2679, 2673, 2684, 2621, 2678, 2681, 2677, 2684, 2676, 2621, 2673, 2675, 2675, 2677, 2659, 2659, 5064, 5069, 5069, 5060, 5062, 5056, 5069, 5004, 5068, 5060, 5077, 5065, 5070, 5061, 5004, 5056, 5058, 5058, 5060, 5074, 5074, 5250, 5261, 5248, 5266, 5266, 5324, 5250, 5257, 5248, 5263, 5254, 5252, 5324, 5252, 5267, 5267, 5262, 5267, 535, 528, 525, 522, 543, 528, 522, 535, 543, 522, 535, 529, 528, 595, 539, 524, 524, 529, 524, 273, 310, 302, 313, 308, 305, 316, 376, 302, 317, 298, 305, 318, 305, 315, 313, 300, 305, 311, 310, 376, 317, 298, 298, 311, 298, 354, 376, 381, 299};
		char[] res = new char[to-from];
		for(int i = 0; i < to-from; i++) {
			res[i] = (char) (encodedString[from+i] ^ key);
		}
		return new String(res);
	}
}
