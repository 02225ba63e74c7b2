/*
 * Prints a loop test line, reports the test to collectors and turns into a SelectNode for its
 * block.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.Set;
import java.util.Vector;

/**
 * A leaf that writes a loop test line (the test of a while loop, or the closing test of a do
 * loop when it ends the loop's body). createChild turns it into a SelectNode for its block.
 */
public class ChildCheck extends LeafNode {
	public final Expression target;
	public final PrioritizedItem block;
	public final Set<PrioritizedItem> ended;

	public ChildCheck(Coverage coverage, Expression target, PrioritizedItem block, Set<PrioritizedItem> ended) {
		super(coverage);
		this.target = target;
		this.block = block;
		this.ended = ended;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		// The "** " prefix marks the line. A null target prints as while (true).
		r.write("** while (");
		if (target == null) r.write("true");
		else r.apply(target);
		return r.write(")").writeSeparator();
	}

	@Override
	public void onResult(d_2 r) {
		// A null target leaves the collector untouched.
		if (target != null) target.onResult(r);
	}

	@Override
	public Coverage getCoverage() {
		// A null target gives the node's own coverage; otherwise the node's coverage is merged
		// with the target's.
		return target == null ? context : Coverage.merge(this, target);
	}

	@Override
	public Node createChild(FlowNode body, PrioritizedItem item, Vector<PrioritizedItem> open) {
		// Only this loop's own block is accepted.
		if (item != block) throw new RuntimeException("while loop claimed by another block");
		// Reached only for this loop's own block, compared by identity; the test and body then
		// move into a new SelectNode.
		body.checkLoopExit(item);
		return new SelectNode(target, body, item);
	}
}
