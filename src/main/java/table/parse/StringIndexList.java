/*
 * Stores a counted list of raw u2 pool indices and resolves them to strings only when asked.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringIndexList extends Attribute {
	public List<Integer> indexes;

	/**
	 * pIndex is a position in indexes, not a pool index; the string comes from the pool passed in,
	 * and read must have run first.
	 */
	public String stringAt(int pIndex, y_2 constantValues) {
		return (String) constantValues.T(indexes.get(pIndex)).value;
	}

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int c = input.readUnsignedShort();
		if (c > 0) {
			indexes = new ArrayList<>(c);
			for (int p = 0; p < c; ++p) {
				indexes.add(input.readUnsignedShort());
			}
		} else {
			indexes = Collections.emptyList();
		}
	}
}
