/*
 * Node attaching a string label to a body node; isLabelled reports true and accept calls
 * visitLabelled.
 */
package app.tree3;

public class Labelled implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		29610, 29575, 29572, 29571, 29578, 29621, 29586, 29575,
		29586, 29571, 29579, 29571, 29576, 29586, 29597, 18891,
		18897, 22340
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public Labelled(String label, Node body) {
		this.label = label;
		this.body = body;
	}
	public String label;
	public Node body;

	@Override
	public boolean isLabelled() {
		return true;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitLabelled(this);
	}

	@Override
	public String toString() {
		// Builds the text from a decoded 15-char prefix, the label, a decoded 2-char separator,
		// the body, and a decoded one-char closer, with each range decoded under its own key.
		return androidx.activity.result.a_2.a(app.tree3.Labelled.decode(0, 15, 29670)).append(label).append(app.tree3.Labelled.decode(15, 17, 18929)).append(body).append(app.tree3.Labelled.decode(17, 18, 22329)).toString();
	}
}
