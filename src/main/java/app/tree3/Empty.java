/*
 * Placeholder node returned by Element's default link getters and shared through INSTANCE; accept
 * calls visitEmpty, and toString decodes the 11-entry table with one fixed key.
 */
package app.tree3;

public class Empty implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		21742, 21711, 21747, 21716, 21697, 21716, 21701, 21709,
		21701, 21710, 21716
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public static final Empty INSTANCE = new Empty();
	@Override
	public void accept(Visitor visitor) {
		visitor.visitEmpty(this);
	}

	@Override
	public String toString() {
		return app.tree3.Empty.decode(0, 11, 21664);
	}

}
