/*
 * A Fragment whose toString reports its mode and the text of its current token, using strings
 * decoded from its own table. The mode part is dropped when mode is 0, and a missing current token
 * prints as null.
 */
package app.parse;

import androidx.appcompat.widget.x_2;

public class LabeledFragment extends Fragment {
	/**
	 * Read as three spans, 0-11, 11-12 and 12-41, each decoded with its own key.
	 */
	private static short[] scrambled = { 20331, 20327, 20258, 20287, 20279, 20258, 20260, 20275, 20258, 20259, 20327,
			21969, 21481, 21458, 21451, 21469, 21458, 21448, 21465, 21464, 21480, 21459, 21463, 21465, 21458, 21497,
			21444, 21471, 21465, 21452, 21448, 21461, 21459, 21458, 21396, 21466, 21459, 21449, 21458, 21464, 21377 };

	public LabeledFragment() {
	}

	public LabeledFragment(int mode, Operator cursor) {
		super(mode, cursor);
	}

	private static String decodeSpan(int start, int end, int key) {
		char[] buf = new char[end - start];
		for (int j = 0; j < end - start; j++) {
			buf[j] = (char) (scrambled[start + j] ^ key);
		}
		return new String(buf);
	}

    @Override
	public String toString() {
		String s = androidx.activity.result.a_2.a(decodeSpan(0, 11, 20295)).append(this.mode).toString();
		// With mode 0 the mode text is emptied, so only the prefix, the token text and the suffix
		// remain.
		if (this.mode == 0)
			s = "";
		Token token = this.current;
		String suffix = decodeSpan(11, 12, 22008);
		String prefix = decodeSpan(12, 41, 21436);
		StringBuilder builder;
		if (token == null) {
			builder = new StringBuilder();
			builder.append(prefix);
			// StringBuilder appends a null Object as the four characters null, so a missing token
			// still prints.
			builder.append((Object) null);
		} else {
			builder = androidx.activity.result.a_2.a(prefix);
			builder.append(this.current.getText());
		}
		return x_2.a(builder, s, suffix);
	}
}
