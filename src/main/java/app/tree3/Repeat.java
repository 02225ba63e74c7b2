/*
 * Indexed node pairing a count with a body expression. isIndexed reports true, getIndex returns
 * the count and getName returns the body, so code walking Elements can read both without casting.
 */
package app.tree3;

import nodes.Expression;

public class Repeat implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		28938, 28989, 28972, 28973, 28970, 28982, 28957, 28960,
		28968, 28970, 28989, 28971, 28971, 28977, 28983, 28982,
		28939, 28972, 28985, 28972, 28989, 28981, 28989, 28982,
		28972, 28963, 28970, 28989, 28972, 28973, 28970, 28982,
		29048, 23090
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public Repeat(int count, Expression body) {
		this.count = count;
		this.body = body;
	}

	@Override
	public boolean isIndexed() {
		return true;
	}

	public int count;
	public Expression body;
	@Override
	public int getIndex() {
		return this.count;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitRepeat(this);
	}

	@Override
	public Expression getName() {
		return this.body;
	}

	@Override
	public String toString() {
		// Decoded 33-char prefix, the body, then a one-char closer from entry 33 under a different
		// key; the count is not part of the text.
		return androidx.activity.result.a_2.a(app.tree3.Repeat.decode(0, 33, 29016)).append(body).append(app.tree3.Repeat.decode(33, 34, 23119)).toString();
	}
}
