/*
 * Filter over graph nodes that accepts exactly the nodes whose member field is the given region
 * object, compared by identity.
 */
package app.graph5;

import analysis.frame.MemberRef;
import app.collect.Filter;

/**
 * Accepts the handler node of the given protected region.
 */
public final class ChainMatcher implements Filter<GraphNode> {

   public final Scheduler scheduler;
   public final MemberRef region;

   public ChainMatcher(Scheduler scheduler, MemberRef region) {
      this.scheduler = scheduler;
      this.region = region;
   }

   @Override
   public boolean test(GraphNode node) {
      return node.member == this.region;
   }
}
