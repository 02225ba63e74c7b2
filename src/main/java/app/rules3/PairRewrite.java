/*
 * applyRewrite removes each range for which some other range has a level no greater than its own,
 * an offset no smaller than its own, and the same handlers. It returns how many ranges it removed.
 */
package app.rules3;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import resolver.DependencyNode;
import resolver.RangeBuilder;

/** Drops a try range that lies wholly inside another range with the same handlers. */
public class PairRewrite {
	public static final PairRewrite instance = new PairRewrite();

	public int applyRewrite(RangeBuilder builder, List<?> tokens, TreeMap<Integer, Integer> offsetToIndex) {
		int dropped = 0;
		Iterator<DependencyNode> it = builder.ranges.iterator();
		while (it.hasNext()) {
			DependencyNode inner = it.next();
			// Example: inner with level 4 and offset 8, outer with level 0 and offset 10, and
			// equal handlers gives 0 <= 4 and 8 <= 10, so inner is removed.
			for (DependencyNode outer : builder.ranges) {
				// Of two identical ranges, only the one visited first is removed, because the
				// other no longer finds it in the list.
				if (outer != inner && outer.level <= inner.level && inner.offset <= outer.offset
						&& TripleRewrite.sameHandlers(outer, inner)) {
					it.remove();
					dropped++;
					// One containing range is enough. The removal goes through the outer iterator,
					// so the outer walk stays valid.
					break;
				}
			}
		}
		return dropped;
	}
}
