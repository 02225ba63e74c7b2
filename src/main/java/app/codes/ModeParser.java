/*
 * Maps a mode name, compared case-insensitively because it is lowercased first, to mode 0, 1 or 2,
 * and keeps three decoded display names in modeNames.
 */
package app.codes;

import je.FormatException;

public final class ModeParser {
	public static String[] modeNames = {
	decodeString(0, 5, 10264),
	decodeString(5, 12, 1604),
	decodeString(12, 18, 4358)
	};

	public static int parseMode(String s) {
		int mode;
		// toLowerCase uses the default locale and throws NullPointerException on null; the three
		// accepted names come from their own slices, separate from the ones that fill modeNames.
		String userValue = s.toLowerCase();
		if (userValue.equals(decodeString(18, 23, 827)))
			mode = 0;
		else if (userValue.equals(decodeString(23, 30, 9347)))
			mode = 1;
		else if (userValue.equals(decodeString(30, 36, 5852)))
			mode = 2;
		else
			throw new FormatException(null, decodeString(36, 69, 713), new Object[]{userValue});
		return mode;
	}

	//埋め込まれた値をキーでXORして文字列に戻す
	private static String decodeString(int from, int to, int key) {
		short[] encodedString = {10362, 10349, 10353, 10356, 10364, 1590, 1585, 1578, 1584, 1581, 1577, 1569, 4469, 4479, 4469, 4466, 4451, 4459, 857, 846, 850, 855, 863, 9457, 9462, 9453, 9463, 9450, 9454, 9446, 5807, 5797, 5807, 5800, 5817, 5809, 640, 679, 703, 680, 677, 672, 685, 745, 680, 679, 679, 678, 701, 680, 701, 672, 678, 679, 745, 703, 672, 698, 672, 683, 672, 677, 672, 701, 688, 755, 745, 748, 698};
		char[] res = new char[to-from];
		for(int i = 0; i < to-from; i++) {
			res[i] = (char) (encodedString[from+i] ^ key);
		}
		return new String(res);
	}
}
