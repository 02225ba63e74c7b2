/*
 * Orders a fixed set of graph Nodes for the Hierarchy interface. getLeaves runs an iterative
 * depth-first search from each node in the set and lists the nodes in reverse finishing order,
 * while getNodes returns a copy of the set. The ResolverState passed to the constructor is not
 * stored.
 */
package graph;

import app.graph.Hierarchy;
import util.NameComparators;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TopologicalSorter implements Hierarchy {
    public final Set nodes;

    public TopologicalSorter(ResolverState state, Set nodes) {
        this.nodes = nodes;
    }

    /**
     * Iterative depth-first search over outgoing edges; each finished node is prepended,
     * so every start node contributes its unvisited nodes in topological order.
     */
    @Override
    public List<? extends app.graph.HierarchyNode> getLeaves() {
        Collection nodes = this.nodes;
        LinkedList result = new LinkedList();
        HashSet visited = new HashSet();
        Iterator iterator = nodes.iterator();

        while (true) {
            while (iterator.hasNext()) {
                Node start = (Node) iterator.next();
                // visited is shared across start nodes, so a node reached from an earlier start is
                // never listed twice. edgeLists, the two stacks and order are created fresh for
                // each start.
                if (visited.contains(start)) {
                    continue;
                }
                LinkedList order = new LinkedList();
                HashMap edgeLists = new HashMap();
                LinkedList stack = new LinkedList();
                // positions runs parallel to stack. Each entry is the index of the next edge to
                // try for the node at the same depth; it is popped on resume and pushed back as
                // position + 1 before descending.
                LinkedList positions = new LinkedList();
                stack.add(start);
                positions.add(0);
                LinkedList pendingPositions;
                Integer zero;
                while (!stack.isEmpty()) {
                    Node current = (Node) stack.getLast();
                    int position = (Integer) positions.removeLast();
                    visited.add(current);
                    // Each node's edge list is built once per search and cached, so a resumed node
                    // sees the same list and its saved position stays valid.
                    List edges = (List) edgeLists.computeIfAbsent(current, NameComparators.EDGE_LIST_FACTORY);

                    while (position < edges.size()) {
                        Node target = ((Edge) edges.get(position)).to;
                        // Targets already visited are skipped, including ancestors on a cycle, so
                        // a cycle ends the descent instead of looping.
                        if (!visited.contains(target)) {
                            positions.add(position + 1);
                            stack.add(target);
                            pendingPositions = positions;
                            zero = 0;
                            pendingPositions.add(zero);
                            break;
                        }

                        ++position;
                    }

                    // Example for A→B→C starting from A: C finishes first, then B, then A, and
                    // prepending each one gives order [A, B, C].
                    if (position == edges.size()) {
                        order.add(0, current);
                        stack.removeLast();
                    }
                }

                result.addAll(order);
            }

            return result;
        }
    }

    @Override
    public Set<? extends app.graph.HierarchyNode> getNodes() {
        // Returns a new HashSet, so callers can change it without touching this sorter's set.
        return new HashSet(this.nodes);
    }
}
