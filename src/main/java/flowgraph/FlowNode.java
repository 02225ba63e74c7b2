/*
 * A vertex of a FlowGraph holding the codegen node it came from, its label key, an index value,
 * annotations, and successor and predecessor lists that FlowBuilder keeps mirrored.
 */
package flowgraph;

import java.util.ArrayList;
import java.util.List;

import app.expr2.BaseNode;

import app.codegen.LoopBlock;
import app.codegen.Node;

public class FlowNode {
	public List<BaseNode> annotations = new ArrayList<>();
	public final List<FlowNode> successors = new ArrayList<>();
	public final List<FlowNode> predecessors = new ArrayList<>();
	public final int index;
	public final Node source;
	public LoopBlock origin;
	public final String label;

	public FlowNode(int index, Node source, String label) {
		this.index = index;
		this.source = source;
		this.label = label;
	}

	/**
	 * The label is the loop's own label as text.
	 */
	public FlowNode(int index, Node source, LoopBlock origin) {
		this.index = index;
		this.source = source;
		this.label = origin.label.toString();
		this.origin = origin;
	}

	@Override
	public String toString() {
		return label;
	}
}
