/*
 * Stands for the start of a try over the exception group held in source, and is written as a
 * marked line followed by a separator. It takes UNKNOWN coverage and reports it back unchanged.
 * When a block claims this leaf, createChild checks that the block is the group's own scope and
 * then replaces the leaf with a ListNode built from the claimed body.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.coverage.Coverage;
import app.graph3.Node;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.Vector;
import resolver.DependencyNode;

/**
 * A leaf that writes the start of a try over the exception group in source. createChild turns
 * it into a ListNode (the structured try) once the group's own block is claimed.
 */
public class Expr extends LeafNode {
	public final DependencyNode source;

	public Expr(DependencyNode source) {
		super(Coverage.UNKNOWN);
		this.source = source;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		return r.write("** try " + source + " { ").writeSeparator();
	}

	@Override
	public void onResult(d_2 r) {
	}

	@Override
	public Coverage getCoverage() {
		return context;
	}

	@Override
	public Node createChild(FlowNode body, PrioritizedItem item, Vector<PrioritizedItem> open) {
		// Only the group's own try block is accepted.
		if (item != source.scope) throw new RuntimeException("try claimed by another block");
		// The claimed body and item alone make up the ListNode; the open list is not consulted.
		return new ListNode(body, item);
	}
}
