/*
 * Parses a counted table of five-u2 records into ExceptionEntry objects, resolving two of the
 * indices to strings, and looks entries up by slot and offset. findName filters the entries with
 * IndexRangeFilter and maps the first match through NameComparators.NAME_FUNCTION, returning null
 * when nothing matches.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;
import util.NameComparators;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExceptionTable extends Attribute {
	/**
	 * Starts as an immutable empty list and is replaced on every read, including with a fresh
	 * empty list for a zero count.
	 */
	public List<ExceptionEntry> entries = Collections.emptyList();

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int c = input.readUnsignedShort();
		if (c > 0) {
			entries = new ArrayList<>(c);
			for (int p = 0; p < c; ++p) {
				// Per record, in stream order: start, length, two pool indices, then the slot.
				int s = input.readUnsignedShort();
				int e = input.readUnsignedShort();
				int t = input.readUnsignedShort();
				int o = input.readUnsignedShort();
				int q = input.readUnsignedShort();
				String t2 = (String) constantValues.T(t).value;
				String o2 = (String) constantValues.T(o).value;
				entries.add(new ExceptionEntry(s, e, t2, o2, q));
			}
		} else {
			entries = Collections.emptyList();
		}
	}

	public String findName(int slot, int index) {
		return (String) entries.stream().filter(new IndexRangeFilter(slot, index)).map(NameComparators.NAME_FUNCTION)
				.findFirst().orElse(null);

	}

	public static final class ExceptionEntry {
		public final int startPc, length, slot;
		public final String name, type;

		public ExceptionEntry(int pStartPc, int pEndPc, String pName, String pType, int pHandlerPc) {
			this.startPc = pStartPc;
			this.length = pEndPc;
			this.name = pName;
			this.type = pType;
			this.slot = pHandlerPc;
		}
	}
}
