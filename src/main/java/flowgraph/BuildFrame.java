/*
 * Holds one pending item of FlowBuilder.build's worklist: the node, how many children or out-edges
 * are already handled, the branch path in force, and annotations handed down by its parent.
 */
package flowgraph;

import decompile.fold.Edge;

import java.util.LinkedList;
import java.util.List;

import app.expr2.BaseNode;

import app.codegen.Node;

public class BuildFrame {
	public final Node node;
	public int step;
	public int resumeIndex;
	public final LinkedList<FlowBuilder.EdgeState> path;
	public final List<BaseNode> annotations;
	public List<Edge> pending;

	public BuildFrame(FlowBuilder outer, Node node, LinkedList<FlowBuilder.EdgeState> path, List<BaseNode> annotations) {
		this.node = node;
		this.path = path;
		this.annotations = annotations;
	}
}
