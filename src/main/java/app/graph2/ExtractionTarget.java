/*
 * Gathers statements for one copy of a finally body, starting from anchor; add records each
 * statement once, keeps insertion order and collects the block labels the statements carry.
 */
package app.graph2;

import analysis.PrioritizedItem;
import app.tree7.GraphNode;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The statements gathered to be taken out as one copy of a finally body, starting after anchor:
 * the statements, the blocks they start or lie in, and the statement each of those blocks starts at.
 */
public class ExtractionTarget {
	/** How a gathered statement was reached: on the normal path or from a handler. */
	public enum Kind {
		NORMAL, HANDLER
	}

	public final GraphNode anchor;
	public final Kind kind;
	public final Set<GraphNode> nodes = new LinkedHashSet<>();
	public final Set<PrioritizedItem> labels = new LinkedHashSet<>();
	public final Map<PrioritizedItem, GraphNode> nodesByLabel = new HashMap<>();

	public ExtractionTarget(GraphNode anchor, Kind kind) {
		this.anchor = anchor;
		this.kind = kind;
	}

	public void add(GraphNode node) {
		// A statement already gathered changes nothing, so repeated adds of the same statement
		// have no effect.
		if (!nodes.add(node))
			return;
		labels.addAll(node.labels);
		if (node.pivot != null) {
			labels.add(node.pivot);
			// putIfAbsent keeps the first statement added for a pivot label; later statements with
			// the same pivot don't replace it.
			nodesByLabel.putIfAbsent(node.pivot, node);
		}
	}
}
