package app.matching;

import app.graph3.NodeStack;

/**
 * Callback given the node stack describing one path.
 */
public interface PathVisitor {
	void apply(NodeStack path);
}
