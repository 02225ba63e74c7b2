/*
 * applyRewrite walks a copy of the ranges. Each range still present scans the live list and
 * absorbs every other range whose level equals its offset and whose handlers match: it takes that
 * range's offset and removes it. The method returns the number absorbed. sameHandlers, which
 * PairRewrite also uses, compares the edges position by position on their version's patch and
 * catchType.
 */
package app.rules3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import resolver.DependencyNode;
import resolver.RangeBuilder;

/**
 * Joins try ranges: a range that starts where another with the same handlers ends becomes part
 * of that one (start, end and handler make the triple that must line up).
 */
public class TripleRewrite {
	public static final TripleRewrite instance = new TripleRewrite();

	public int applyRewrite(RangeBuilder builder, List<?> tokens, TreeMap<Integer, Integer> offsetToIndex) {
		int joined = 0;
		// A copy is needed because the inner loop removes from builder.ranges while this loop
		// runs.
		for (DependencyNode first : new ArrayList<>(builder.ranges)) {
			// A range absorbed earlier is no longer in the list and must not absorb others.
			if (!builder.ranges.contains(first))
				continue;
			Iterator<DependencyNode> it = builder.ranges.iterator();
			while (it.hasNext()) {
				DependencyNode next = it.next();
				// Example: first with level 0 and offset 5, and next with level 5 and offset 9,
				// gives first an offset of 9. A range starting at 9 then joins in the same scan
				// only if the iterator has not yet passed it.
				if (next != first && next.level == first.offset && sameHandlers(first, next)) {
					first.offset = next.offset;
					it.remove();
					joined++;
				}
			}
		}
		return joined;
	}

	/** True when both ranges go to the same handlers, in the same order. */
	public static boolean sameHandlers(DependencyNode a, DependencyNode b) {
		// Different counts, or any position that differs, give false. Two ranges with no edges
		// count as having the same handlers.
		if (a.edges.size() != b.edges.size())
			return false;
		for (int i = 0; i < a.edges.size(); i++) {
			if (a.edges.get(i).version.patch != b.edges.get(i).version.patch
					|| a.edges.get(i).version.catchType != b.edges.get(i).version.catchType)
				return false;
		}
		return true;
	}
}
