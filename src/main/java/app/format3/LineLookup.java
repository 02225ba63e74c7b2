/*
 * Maps an offset to a line number; EMPTY returns -100 for every offset.
 */
package app.format3;

public interface LineLookup {

	LineLookup EMPTY = new LineLookup() {
		@Override
		public int lineAt(int offset) {
			return -100;
		}
	};

	int lineAt(int offset);
}
