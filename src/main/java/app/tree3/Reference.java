/*
 * Node naming a target expression and flagged by isReference; getName returns the target and
 * accept calls visitReference.
 */
package app.tree3;

import nodes.Expression;

public class Reference implements Node {
	// encoded strings, decoded by XOR with a key
	private static short[] NAMES = {
		19016, 19061, 19069, 19071, 19048, 19070, 19070, 19044,
		19042, 19043, 19038, 19065, 19052, 19065, 19048, 19040,
		19048, 19043, 19065, 19062, 21546
	};
	private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

	public Reference(Expression target) {
		this.target = target;
	}

	public Expression target;
	@Override
	public Expression getName() {
		return this.target;
	}

	@Override
	public boolean isReference() {
		return true;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitReference(this);
	}

	@Override
	public String toString() {
		// Decoded 20-char prefix, then the target's toString, then a one-char closer from entry
		// 20. Because toString is called on target directly, a null target throws
		// NullPointerException.
		return androidx.activity.result.a_2.a(app.tree3.Reference.decode(0, 20, 18957)).append(target.toString()).append(app.tree3.Reference.decode(20, 21, 21591)).toString();
	}
}
