/*
 * A leaf that keeps a PrioritizedItem in its public source field, starts with UNKNOWN coverage,
 * and writes, reports and collects nothing.
 */
package app.ast2;

import app.coverage.Coverage;
import app.graph3.Node;
import app.output.CodeWriter;
import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import java.util.List;

public class ConstantNode extends LeafNode {
	public CodeWriter apply(CodeWriter r) {
		return r;
	}

	public Coverage getCoverage() {
		return context;
	}

	/**
	 * Replaces LeafNode's throwing setChildren with a no-op, so collecting children from a
	 * constant adds nothing.
	 */
	public void setChildren(List<Node> r) {}

	public void onResult(d_2 r) {}

	public ConstantNode(PrioritizedItem d) {
		super(Coverage.UNKNOWN);
		source = d;
	}

	public PrioritizedItem source;
}
