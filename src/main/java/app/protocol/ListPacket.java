/*
 * Packet listing TypeNode items. Its size is 2 per type plus 2, and the name comes from a private
 * XOR table. listSize runs element validation as part of evaluating the super arguments, so it
 * runs before the superclass constructor.
 */
package app.protocol;

import app.collect.ArrayUtils;
import app.types.TypeNode;
import app.util8.CoreUtils;

import java.util.List;

public final class ListPacket extends NodeUpdater {
	public final List<TypeNode> items;

    private static short[] encodedText = {
        9019, 8998, 9021, 9019, 9006, 9002, 9015, 9009, 9008, 8970, 8999, 9006, 9019, 9005, 1650, 1615, 1620, 1618, 1607, 1603, 1630, 1624, 1625, 1604
        };

	public ListPacket(TypeNode... types) {
		// The name uses table range 14-24, and the validation message uses range 0-14.
		super(decodeText(14, 24, 1591), listSize(types));
		items = ArrayUtils.asList(types);
	}

	// Validates the elements before the size is computed
	private static int listSize(TypeNode[] types) {
		CoreUtils.checkArrayElementsNotNull(types, decodeText(0, 14, 9054));
		// One extra slot is counted beyond the types, so three types give (3 + 1) * 2 = 8 and zero
		// types give 2.
		return (types.length + 1) * 2;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
