/*
 * Same identity test as TargetFieldMatcher: a GraphNode passes only when its member is the exact
 * MemberRef object given at construction.
 */
package app.types;

import analysis.frame.MemberRef;
import app.collect.Filter;
import app.graph5.GraphNode;

public class TargetFieldMatcherAlt implements Filter {
	public final MemberRef target;
	@Override public boolean test(Object p) {
		return ((GraphNode) p).member == target;
	}
	public TargetFieldMatcherAlt(final ConstraintGraph graph, MemberRef blk) {
		target = blk;
	}
}
