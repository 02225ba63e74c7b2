/*
 * Builds a graph of Node objects over a method's flow, using the base builder's per-location node
 * arrays as flow state. mergeNodes joins two flows: when the branch side has no array yet, each
 * filled slot gets a fresh leaf whose parent is the main-flow node; otherwise each main-flow node
 * becomes a child of the branch node in the same slot. Nodes made for requests, and existing nodes
 * at visited locations, are marked, and markReachable then spreads marks along parent and child
 * links.
 */
package graph2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model7.MethodDecl;
import s3.Location2;
import s3.Target;
import t3.Cell;
import u3.WorkQueue;

public class NodeGraphBuilder extends AbstractGraphBuilder {
    @Override
    public Object mergeNodes(Object mainFlow, Object branches, Cell s1, Cell s2) {
        Node[] n1 = (Node[]) mainFlow;
        Node[] n2 = (Node[]) branches;
        // A null branch array gets new unmarked leaves; each one is added to allNodes so
        // markReachable can reach it.
        if (n2 == null) {
            n2 = new Node[nodeCount];
            for (int i = 0; i < n1.length; i++) {
                if (n1[i] != null) {
                    Node leaf = new Node();
                    allNodes.add(leaf);
                    leaf.parent = n1[i];
                    n2[i] = leaf;
                }
            }
        } else {
            // A slot links only when both sides hold a node, and the child list is created lazily.
            for (int i = 0; i < n1.length; i++) {
                if (n1[i] != null && n2[i] != null) {
                    List<Node> children = n2[i].children;
                    if (children == null) {
                        children = new ArrayList<>(3);
                        n2[i].children = children;
                    }
                    children.add(n1[i]);
                }
            }
        }
        return n2;
    }

    @Override
    public void markReachable() {
        // Records marked nodes already expanded, so each one spreads its mark only once.
        Set<Node> linkedMarkedSet = new HashSet<>(allNodes.size() / 2);
        WorkQueue<Node> queue = new WorkQueue<>();
        // Each marked node seeds a walk. For example, if leaf L is marked and its parent A is not,
        // polling L marks and queues A, and then A's children are marked in turn.
        for (Node node : (List<Node>) allNodes) {
            if (node.marked) {
                queue.add(node);

                while (!queue.isEmpty()) {
                    Node cur = queue.poll();
                    if (cur.marked && !linkedMarkedSet.contains(cur)) {
                        linkedMarkedSet.add(cur);
                        Node p = cur.parent;

                        // A parent that is already marked is not queued here, because the outer
                        // loop seeds every marked node anyway.
                        if (p != null && !p.marked) {
                            p.marked = true;
                            queue.add(p);
                        }

                        List<Node> ch = cur.children;
                        if (ch != null) {
                            for (Node c : ch) {
                                if (!c.marked) {
                                    c.marked = true;
                                    queue.add(c);
                                }
                            }
                            // Child links are dropped once spread, so a later call has no child
                            // lists left on expanded nodes.
                            cur.children = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Symbol[] createNodes(int nodeCount) {
        return new Node[nodeCount];
    }

    @Override
    public Symbol createNode(Location2 t, Target target) {
        // A node made for a request starts out marked.
        Node newNode = (Node) newNode();
        newNode.marked = true;
        return newNode;
    }

    @Override
    public void initNode(Symbol symbol, Location2 location) {
        Node node = (Node) symbol;
        // A location slot may hold no node yet, so null is skipped.
        if (node != null) {
            node.marked = true;
        }
    }

    public Symbol newNode() {
        return new Node();
    }

    public NodeGraphBuilder(MethodDecl graph, boolean fixedSize) {
        super(graph, fixedSize);
    }
}
