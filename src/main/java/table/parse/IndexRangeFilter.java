/*
 * Matches an ExceptionEntry whose slot equals tag and whose range covers offset.
 */
package table.parse;

import java.util.function.Predicate;

public final class IndexRangeFilter implements Predicate {
	public final int tag;
	public final int offset;

	public IndexRangeFilter(int tag, int offset) {
		this.tag = tag;
		this.offset = offset;
	}

	@Override
	public final boolean test(Object pRange) {
		int idx;
		int off;
		idx = tag;
		off = offset;
		ExceptionTable.ExceptionEntry range;
		range = (ExceptionTable.ExceptionEntry) pRange;
		// Example: startPc 10 and length 5 accept offsets 10 to 14, while 15 is rejected.
		return range.slot == idx && off >= range.startPc && off < range.startPc + range.length;
	}
}
