/*
 * Reads a one-byte count of parameter entries, each a u2 name index followed by u2 access flags,
 * and exposes them as an unmodifiable list.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParameterNames extends Attribute {
	public List<ParameterName> parameters;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int c = input.readUnsignedByte();
		List<ParameterName> pns;
		if (c > 0) {
			pns = new ArrayList<ParameterName>(c);
			for (int p = 0; p < c; ++p) {
				int s = input.readUnsignedShort();
				// Index 0 stands for a parameter without a name and becomes null.
				String name = s != 0 ? (String) constantValues.T(s).value : null;
				int flags = input.readUnsignedShort();
				pns.add(new ParameterName(name, flags));
			}
		} else {
			pns = Collections.emptyList();
		}
		// The wrapping also applies for a zero count, where the shared empty list is used.
		parameters = Collections.unmodifiableList(pns);
	}

	public static class ParameterName {
		public final String name;
		public final int accessFlags;

		public ParameterName(String pName, int flags) {
			this.name = pName;
			this.accessFlags = flags;
		}
	}
}
