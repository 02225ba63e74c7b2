/*
 * Both parameters are plain Objects, so each implementation casts them to what it walks.
 */
package functional;

/**
 * One step of a work-list walk: looks at node and adds the nodes to visit next to sink.
 */
public interface VisitCallback {
	void visit(Object node, Object sink);
}
