/*
 * Node holding an expression as raw content and flagged by isRaw; getName returns that content and
 * accept calls visitRaw.
 */
package app.tree3;

import nodes.Expression;

public class Raw implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		29573, 29625, 29603, 29630, 29606, 29570, 29605, 29616,
		29605, 29620, 29628, 29620, 29631, 29605, 29610, 29605,
		29625, 29603, 29630, 29606, 29681, 21723
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public Raw(Expression content) {
		this.content = content;
	}

	public Expression content;
	@Override
	public boolean isRaw() {
		return true;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitRaw(this);
	}

	@Override
	public Expression getName() {
		return this.content;
	}

	@Override
	public String toString() {
		// Text is the decoded 21-char prefix, then the content expression, then a one-char closer
		// decoded from entry 21 with a different key.
		return androidx.activity.result.a_2.a(app.tree3.Raw.decode(0, 21, 29649)).append(content).append(app.tree3.Raw.decode(21, 22, 21670)).toString();
	}
}
