/*
 * Reads a counted list of four-u2 records into InnerClass objects, always resolving the first
 * index and resolving the next two only when non-zero.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InnerClassesAttribute extends Attribute {
	public List<InnerClass> classes;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int c = input.readUnsignedShort();
		if (c > 0) {
			classes = new ArrayList<>(c);
			for (int p = 0; p < c; ++p) {
				int q = input.readUnsignedShort();
				int r = input.readUnsignedShort();
				int s = input.readUnsignedShort();
				int g = input.readUnsignedShort();
				String t = (String) constantValues.T(q).value;
				// A zero index means the name is absent, so null is stored instead of a pool
				// lookup.
				String u = r != 0 ? (String) constantValues.T(r).value : null;
				String v = s != 0 ? (String) constantValues.T(s).value : null;

				// Constructor order differs from read order: r, s and g come first, then the three
				// strings.
				classes.add(new InnerClass(r, s, g, t, u, v));
			}
		} else {
			classes = Collections.emptyList();
		}
	}

	public static final class InnerClass {

		public final int flags;
		/**
		 * Raw pool index kept beside outerName; it is 0 exactly when outerName is null, and
		 * nameIndex pairs with simpleName the same way.
		 */
		public final int outerIndex;
		public final int nameIndex;
		public final String innerName;
		public final String outerName;
		public final String simpleName;

		public InnerClass(int pOuterIndex, int pNameIndex, int pAccessFlags, String pName, String pOuterName,
				String pSimpleName) {
			this.outerIndex = pOuterIndex;
			this.nameIndex = pNameIndex;
			this.flags = pAccessFlags;
			this.innerName = pName;
			this.outerName = pOuterName;
			this.simpleName = pSimpleName;
		}
	}
}
