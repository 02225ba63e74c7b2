/*
 * Pair of int bounds stored as given; nothing checks start <= end.
 */
package app.protocol;

public final class IntRange {
	public final int start;
	public final int end;

	public IntRange(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
