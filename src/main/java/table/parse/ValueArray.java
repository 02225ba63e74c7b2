/*
 * Reads a u2 count and builds that many NameAndTypeEntry objects, each reading its own bytes from
 * the stream in turn.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;
import app.pelvivik.NameAndTypeEntry;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ValueArray extends Attribute {
	public List<NameAndTypeEntry> values;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int c = input.readUnsignedShort();
		NameAndTypeEntry[] entries = new NameAndTypeEntry[c];
		for (int p = 0; p < c; ++p) {
			entries[p] = new NameAndTypeEntry(input, constantValues);
		}
		// The list is fixed-size and backed by the array; a zero count gives an empty list.
		values = Arrays.asList(entries);
	}
}
