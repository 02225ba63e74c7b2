/*
 * Runs two shared graph passes in a fixed order: jumps are shortened before straight-line nops are
 * merged away.
 */
package rewrite;

import app.collect.IntBox;
import app.resolve.Resolver;
import app.tree7.GraphNode;
import java.util.List;
import transform.Transforms;

/** Jump chains: a jump through nops goes straight to their end, and nops on a straight line go. */
public class ChainRewriter {
	public static void rewriteChains(List<GraphNode> nodes, IntBox ids, Resolver env) {
		Transforms.simplifyJumps(nodes);
		Transforms.mergeLinear(nodes);
	}
}
