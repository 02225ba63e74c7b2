/*
 * Reads a u2 pair count and stores the pairs flat, with pair i at pairs[2i] and pairs[2i + 1].
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;
import app.sets.Utils;

import java.io.IOException;

public class IntPairsAttribute extends Attribute {
	public int[] pairs = Utils.EMPTY_INTS;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		// Example: a count of 3 gives an array of 6 ints.
		int c = input.readUnsignedShort() * 2;
		if (c > 0) {
			pairs = new int[c];
			for (int p = 0; p < c; p += 2) {
				pairs[p] = input.readUnsignedShort();
				pairs[p + 1] = input.readUnsignedShort();
			}
		} else if (pairs.length > 0) {
			pairs = Utils.EMPTY_INTS;
		}
	}
}
