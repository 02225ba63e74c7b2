/*
 * Loop node built on BranchNode: type and node go to the BranchNode constructor, isLoop reports
 * true, and accept calls visitDispatch.
 */
package app.tree3;

import app.tree.BranchNode;
import app.tree.SizedNode;
import descriptor2.Type;

public class Dispatch extends BranchNode implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		21404, 21439, 21427, 21425, 21436, 21382, 21425, 21410,
		21433, 21425, 21426, 21436, 21429, 21396, 21429, 21427,
		21436, 21425, 21410, 21425, 21412, 21433, 21439, 21438,
		21379, 21412, 21425, 21412, 21429, 21437, 21429, 21438,
		21412, 21419, 24575, 16875
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	@Override
	public boolean isLoop() {
		return true;
	}

	public Dispatch(Type type, SizedNode node) {
		super(type, node);
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitDispatch(this);
	}

	@Override
	public String toString() {
		// Joins the decoded 34-char prefix, the inherited condition, a one-char separator from
		// entry 34, the inherited target, and a one-char closer from entry 35; each range is
		// decoded with its own key.
		return androidx.activity.result.a_2.a(app.tree3.Dispatch.decode(0, 34, 21456)).append(this.condition).append(app.tree3.Dispatch.decode(34, 35, 24543)).append(this.target).append(app.tree3.Dispatch.decode(35, 36, 16790)).toString();
	}
}
