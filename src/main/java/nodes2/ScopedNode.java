/*
 * A declaration node typed by a class, with an active flag. The flag is false in the two-argument
 * constructor and set by the caller in the value-node constructor. Its string form is a 27-entry
 * pool slice, then the type, then one closing character taken from a separately seeded slice.
 */
package nodes2;

import app.tree.ValueNode;

import nodes.Declaration;

import descriptor2.ClassType;
import descriptor2.Element;

public class ScopedNode extends Declaration {
	
	private static short[] value = {20637, 20658, 20671, 20653, 20653, 20632, 20663, 20658, 20667, 20624, 20667, 20649, 20635, 20646, 20654, 20652, 20667, 20653, 20653, 20663, 20657, 20656, 20645, 20656, 20667, 20649, 20734, 16536};
	public Element scope;
	public boolean active;
	
	public ScopedNode(final int offset, final ClassType type) {
		// No value node is passed here, unlike the four-argument form.
		super(offset, type, null);
		active = false;
	}
	
	public ScopedNode(final int offset, final ClassType type, final ValueNode node, final boolean active) {
		super(offset, type, null, node);
		this.active = active;
	}
	
	// XOR-decodes a slice of the encoded pool
	private static String decodeText(final int start, final int end, final int seed) {
		final char[] ch = new char[end - start];
		for (int i = 0; i < end - start; ++i) {
			ch[i] = (char) (value[start + i] ^ seed);
		}
		return new String(ch);
	}
	
	@Override
	public String toString() {
		// Entries 0 to 26 form the prefix with one seed. Entry 27 uses a different seed.
		return androidx.activity.result.a_2.a(decodeText(0, 27, 20702)).append(type).append(decodeText(27, 28, 16613)).toString();
	}
}
