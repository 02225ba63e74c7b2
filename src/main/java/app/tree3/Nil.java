/*
 * Singleton node, reached through INSTANCE, that answers true to isNil. accept calls visitNil, and
 * toString decodes the full 17-entry table with one fixed key, so it always returns the same text.
 */
package app.tree3;

public class Nil implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		24430, 24409, 24392, 24393, 24398, 24402, 24431, 24392,
		24413, 24392, 24409, 24401, 24409, 24402, 24392, 24391,
		24385
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public static final Nil INSTANCE = new Nil();
	@Override
	public boolean isNil() {
		return true;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitNil(this);
	}

	@Override
	public String toString() {
		return app.tree3.Nil.decode(0, 17, 24380);
	}

}
