/*
 * Node wrapping a content expression and flagged by isValue; getName returns the content and
 * accept calls visitValue.
 */
package app.tree3;

import nodes.Expression;

public class Value implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		20250, 20279, 20283, 20276, 20274, 20279, 20243, 20270,
		20262, 20260, 20275, 20261, 20261, 20287, 20281, 20280,
		20229, 20258, 20279, 20258, 20275, 20283, 20275, 20280,
		20258, 20269, 17967
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public Value(Expression content) {
		this.content = content;
	}
	public Expression content;

	@Override
	public void accept(Visitor visitor) {
		visitor.visitValue(this);
	}

	@Override
	public Expression getName() {
		return this.content;
	}

	@Override
	public boolean isValue() {
		return true;
	}

	@Override
	public String toString() {
		// Decoded 26-char prefix, then the content, then a one-char closer from entry 26 decoded
		// with a different key.
		return androidx.activity.result.a_2.a(app.tree3.Value.decode(0, 26, 20310)).append(content).append(app.tree3.Value.decode(26, 27, 18002)).toString();
	}
}
