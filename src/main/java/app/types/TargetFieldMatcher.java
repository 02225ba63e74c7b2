/*
 * Filter that accepts a GraphNode only when its member is the same MemberRef object passed to the
 * constructor; any other object fails the cast.
 */
package app.types;

import analysis.frame.MemberRef;
import app.collect.Filter;
import app.graph5.GraphNode;

public class TargetFieldMatcher implements Filter {
		public final MemberRef target;
		public TargetFieldMatcher(ConstraintGraph graph, MemberRef block) {
			this.target = block;
		}
		@Override
		public boolean test(Object t) {
			return ((GraphNode)t).member == target;
		}
	}
