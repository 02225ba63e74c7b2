/*
 * Builds a tagged node of flagged int type whose tag text is produced at construction from a
 * three-entry short pool.
 */
package nodes2;

import nodes.Expression;

import nodes.TaggedNode;

import descriptor2.PrimitiveType;

public class LabelNode extends TaggedNode {
	
	private static short[] value = {569, 567, 554};
	
	public LabelNode(final int offset, final Expression node, final Expression node2) {
		// The tag text XORs all three pool entries (indexes 0 to 2) with the seed, giving a
		// three-character string. The trailing 7 is passed through unchanged.
		super(offset, PrimitiveType.INT_FLAGGED, node, decodeLabel(0, 3, 602), node2, 7);
	}
	
	// XOR-decodes a slice of the encoded pool
	private static String decodeLabel(final int start, final int end, final int seed) {
		final char[] ch = new char[end - start];
		for (int i = 0; i < end - start; ++i) {
			ch[i] = (char) (value[start + i] ^ seed);
		}
		return new String(ch);
	}
}
